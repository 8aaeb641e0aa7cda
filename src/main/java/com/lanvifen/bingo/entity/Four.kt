/*
 * Holds a start and end pair as strings, defaulting to 96 and 100.
 */
package com.lanvifen.bingo.entity

data class Four(
    val start: String = "96",
    val end: String = "100"
)
