package com.lanvifen.bingo.engine

import com.lanvifen.bingo.audio.RecordCallback

/** The recording callback as the web page side names it; the same type as [RecordCallback]. */
interface AudioRecordCallback : RecordCallback
