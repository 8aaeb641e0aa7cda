/*
 * Pairs start and end bounds as strings, defaulting to 80 and 95.
 */
package com.lanvifen.bingo.entity

data class Three(val start: String = "80", val end: String = "95")
