package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * status is "success" with a table of contents, or otherwise the text that tells why not.
 */
data class TocResponse(
    val status: String?,
    @SerializedName("table_of_contents") val tableOfContents: List<TocChapter>?
)
