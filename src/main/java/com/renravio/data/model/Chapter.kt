/*
 * JSON-mapped chapter record; parentId refers to its parent, and name and PDF may be null.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class Chapter(
    val id: Int,
    @SerializedName("parent_id") val parentId: Int,
    @SerializedName("chapter_name") val chapterName: String?,
    @SerializedName("pdf_file") val pdfFile: String?
)
