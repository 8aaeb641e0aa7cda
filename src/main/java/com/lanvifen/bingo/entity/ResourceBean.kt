/*
 * Immutable desc, is_update, url and version record; the defaults are empty strings or zero.
 */
package com.lanvifen.bingo.entity

data class ResourceBean(
    val desc: String = "", val is_update: Int = 0, val url: String = "", val version: String = ""
)
