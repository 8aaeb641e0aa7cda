/*
 * Four immutable integer fields, stress, overall, tone and sense, all defaulting to zero.
 */
package com.lanvifen.bingo.entity

data class Rhythm(
    val stress: Int = 0, val overall: Int = 0, val tone: Int = 0, val sense: Int = 0
)
