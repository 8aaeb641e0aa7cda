/*
 * Pairs a command string with an SSParam; both have defaults.
 */
package com.lanvifen.bingo.entity

data class Connect(
    val param: SSParam = SSParam(),
    val cmd: String = ""
)
