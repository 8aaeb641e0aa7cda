/*
 * Immutable record whose six fields default to empty strings or zero.
 */
package com.lanvifen.bingo.entity

data class LoadExamBean(
    val errorCb: String = "",
    val id: Int = 0,
    val url: String = "",
    val key: String = "",
    val callback: String = "",
    val pack_url_md5: String = ""
)
