/*
 * Groups four nested parts, each defaulting to a fresh no-argument instance.
 */
package com.lanvifen.bingo.entity

data class Smart(
    val one: One = One(),
    val two: Two = Two(),
    val three: Three = Three(),
    val four: Four = Four()
)
