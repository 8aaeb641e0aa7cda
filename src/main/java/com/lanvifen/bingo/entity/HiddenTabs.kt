/*
 * Keeps three string lists, one per school level, each empty by default.
 */
package com.lanvifen.bingo.entity

data class HiddenTabs(
    val school_primary: List<String> = listOf(),
    val school_middle: List<String> = listOf(),
    val school_high: List<String> = listOf()
)
