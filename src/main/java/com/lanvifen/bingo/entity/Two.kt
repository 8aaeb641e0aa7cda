/*
 * Pairs start and end bounds as strings, defaulting to 60 and 79.
 */
package com.lanvifen.bingo.entity

data class Two(val start: String = "60", val end: String = "79")
