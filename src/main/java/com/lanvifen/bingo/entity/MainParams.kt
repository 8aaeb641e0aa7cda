/*
 * Bundles app, audio and request values, each defaulting to a freshly constructed instance.
 */
package com.lanvifen.bingo.entity

data class MainParams(
    val app: SSApp = SSApp(),
    val audio: SSAudio = SSAudio(),
    val request: SSRequest = SSRequest()
)
