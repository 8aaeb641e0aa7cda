/*
 * Immutable audio settings defaulting to zero, or an empty audioType string.
 */
package com.lanvifen.bingo.entity

data class SSAudio(
    val saveAudio: Int = 0,
    val sampleBytes: Int = 0,
    val audioType: String = "",
    val sampleRate: Long = 0,
    val channel: Int = 0
)
