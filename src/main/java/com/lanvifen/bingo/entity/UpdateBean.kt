package com.lanvifen.bingo.entity

/**
 * Describe:版本更新返回类
 */
data class UpdateBean(
    val is_update: Int = 0,
    val content: UpdateContent = UpdateContent()
)
