/*
 * Holds three score factors, each defaulting to 1.6 when not supplied.
 */
package com.lanvifen.bingo.entity

data class ScoreAdjusts(
    val primary: Float = 1.6f,
    val middle: Float = 1.6f,
    val high: Float = 1.6f
)
