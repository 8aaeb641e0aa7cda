/*
 * Holds start data and string names; only recordLength and judgeCallback can change after
 * construction.
 */
package com.lanvifen.bingo.entity

data class StartRecordBean(
    val data: StartRecordContent = StartRecordContent(),
    val startRecordCb: String = "startRecordCb",
    val errorCb: String = "errorCb",
    var recordLength: Long = 0L,
    var judgeCallback: String = ""
)
