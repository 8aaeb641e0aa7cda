/*
 * Immutable request settings; strings default empty, Ints zero, so SSRequest() needs no arguments.
 */
package com.lanvifen.bingo.entity

data class SSRequest(
    val typeThres: Int = 0,
    val audioUrlScheme: String = "",
    /*开发者请求标识 id*/
    val request_id: String = "",
    val rank: Int = 0,
    val attachAudioUrl: Int = 0,
    val symbol: Int = 0,
    val refText: String = "",
    val coreType: String = "",
)
