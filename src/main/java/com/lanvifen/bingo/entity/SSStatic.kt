package com.lanvifen.bingo.entity

// 针对每个字母的统计信息
data class SSStatic(
    val score: Int = 0,
    val char: String = "",
    val count: Int = 0
)
