package com.lanvifen.bingo.entity

/**
 * Describe:  用户信息
 */
data class UserBean(
    val uid: String = "",
    val client: String = "",
    val product: String = "",
    val token: String = "",
    val real_name: String = "",
    val grade: Int = 0,
    val edu_system: Int = 0,
    val sex: String = "",
    val logo: String = "",
    val reg_time: Long = 0,
    val en_time: Long = 0,
    val v_phone: String = "",
    val verify: Int = 0,
    val phone: String = "",
    val utype: Int = 0
)
