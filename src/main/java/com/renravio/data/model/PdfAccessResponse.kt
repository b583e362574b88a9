package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * An absent has_access key leaves hasAccess null, which callers treat as no access.
 */
data class PdfAccessResponse(@SerializedName("has_access") val hasAccess: Boolean?)
