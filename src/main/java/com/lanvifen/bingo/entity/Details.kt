/*
 * Immutable record of integer scores and reference values, start and end values, a pause value and
 * two strings; every field defaults to zero or empty.
 */
package com.lanvifen.bingo.entity

data class Details(
    val stressref: Int = 0,
    val tonescore: Int = 0,
    val dur: Int = 0,
    val score: Int = 0,
    val liaisonref: Int = 0,
    val liaisonscore: Int = 0,
    val senseref: Int = 0,
    val start: Int = 0,
    val fluency: Int = 0,
    val sensescore: Int = 0,
    val char: String = "",
    val stressscore: Int = 0,
    val toneref: Int = 0,
    val is_pause: Int = 0,
    val end: Int = 0,
    val accent: String = ""
)
