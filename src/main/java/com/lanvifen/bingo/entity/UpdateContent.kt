/*
 * Carries update package details, version and description; every field defaults to empty or zero.
 */
package com.lanvifen.bingo.entity

data class UpdateContent(
    val package_md5: String = "",
    val package_url: String = "",
    val version: String = "",
    val desc: String = "",
    val is_force: Int = 0
)
