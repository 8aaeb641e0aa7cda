/*
 * Immutable string holder; all defaults are empty, so SSApp() needs no arguments.
 */
package com.lanvifen.bingo.entity

data class SSApp(
    val timestamp: String = "",
    /*用户唯一标识*/
    val userId: String = "",
    /*令牌*/
    val sig: String = "",
    /*连接标识*/
    val connect_id: String = "",
    /*设备标识*/
    val deviceId: String = "",
    val applicationId: String = "",
)
