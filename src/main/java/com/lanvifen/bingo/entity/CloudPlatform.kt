/*
 * Immutable holder for one audio length, zero when not supplied.
 */
package com.lanvifen.bingo.entity

data class CloudPlatform(
        val origin_audio_length: Long = 0
)
