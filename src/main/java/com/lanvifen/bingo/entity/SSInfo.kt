/*
 * Immutable numbers, all zero by default; only snr is a Float.
 */
package com.lanvifen.bingo.entity

data class SSInfo(
    val tipId: Int = 0,
    val clip: Int = 0,
    val snr: Float = 0F,
    val volume: Int = 0,
)
