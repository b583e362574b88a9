package com.renravio.data.model

/**
 * The category, department or academic year object nested in a book; screens read only name.
 */
data class NameId(val id: Int, val name: String?)
