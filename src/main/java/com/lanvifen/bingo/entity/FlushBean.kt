/*
 * Holds a picture URL and a title, both defaulting to empty strings.
 */
package com.lanvifen.bingo.entity

data class FlushBean(
    val picUrl: String = "",
    val title: String = ""
)
