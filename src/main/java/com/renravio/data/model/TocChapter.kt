package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * A chapter of the table of contents; sub-chapters nest to any depth and may be null.
 */
data class TocChapter(
    val id: Int,
    @SerializedName("chapter_name") val chapterName: String?,
    @SerializedName("has_file") val hasFile: Boolean,
    @SerializedName("download_url") val downloadUrl: String?,
    @SerializedName("sub_chapters") val subChapters: List<TocChapter>?
)
