/*
 * Holds a name, text lines, a score and several flags; every field has a default, so each can be
 * omitted.
 */
package com.lanvifen.bingo.entity

data class StartRecordContent(
    val name: String = "",
    val text: MutableList<String> = ArrayList(),
    val score: Int = 0,
    val save: Boolean = true,
    val scoreType: String = "",
    val oriData: Boolean = false,
    val isDingPlay: Boolean = true
)
