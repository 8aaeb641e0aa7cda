package com.lanvifen.bingo.entity

// 评测存储结果
data class SSResult(
    val overall: Int = 0, // 综合打分
    val forceout: Int = 0, // int，强制出分，0不强制，1强制
    val precision: Int = 0, // 发音标准度
    val systime: Int = 0, // 系统时间
    val res: String = "", // 评测结果描述
    val rank: Int = 0, // 评测综合结果等级：0-5
    val rhythm: Rhythm = Rhythm(), // 节奏分布对象
    val fluency: Fluency = Fluency(), // 流利度信息
    val pron: Int = 0, // 总的发音得分
    val wavetime: Int = 0, // 音频时长
    val accuracy: Int = 0, // 发音准确度
    val details: List<Details> = emptyList(),
    val info: SSInfo = SSInfo(), // 规则信息
    val statics: List<SSStatic> = emptyList(),
    val delaytime: Int = 0, // 评测前缓冲时长(ms)
    val integrity: Int = 0, // 完整度
    val pretime: Int = 0, // 有效音频时长(ms)
    val version: String = "",
)
