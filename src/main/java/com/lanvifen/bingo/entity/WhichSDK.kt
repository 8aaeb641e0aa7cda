/*
 * Data holder of four integer fields, each defaulting to 20.
 */
package com.lanvifen.bingo.entity

data class WhichSDK(val word: Int = 20, val sentence: Int = 20, val paragraph: Int = 20, val multiAnswer: Int = 20)
