/*
 * Holds one string flag per sharing target; each defaults to "T".
 */
package com.lanvifen.bingo.entity

data class SharePlatform(
    val sinaweibo: String = "T",
    val qzone: String = "T",
    val qq: String = "T",
    val wechat: String = "T",
    val wechatmoments: String = "T"
)
