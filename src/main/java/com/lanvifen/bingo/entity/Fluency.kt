/*
 * Groups pause, overall and speed as integers, each defaulting to zero.
 */
package com.lanvifen.bingo.entity

data class Fluency(
    val pause: Int = 0,
    val overall: Int = 0,
    val speed: Int = 0
)
