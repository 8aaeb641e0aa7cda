package com.lanvifen.bingo.entity

// 语音组件sdk描述信息
data class SSSdk(
    val os: String = "",
    val product: String = "",
    val os_version: String = "",
    val source: Int = 0,
    val protocol: Int = 0,
    val type: Int = 0,
    val arch: String = "",
    val version: Long = 0L,
)
