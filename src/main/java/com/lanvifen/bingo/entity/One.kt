/*
 * Immutable pair of strings, start and end, defaulting to "0" and "59".
 */
package com.lanvifen.bingo.entity

data class One(
    val start: String = "0", val end: String = "59"
)
