/*
 * Immutable settings holder in which every property has a default, so a no-argument instance is
 * valid and each nested group starts from its own no-argument constructor.
 */
package com.lanvifen.bingo.entity

/**
 * delayNum, delay and timeouts are held as text rather than numbers, all defaulting to empty.
 */
data class EngineConfigBean(
    val smart: Smart = Smart(),
    val delayNum: String = "",
    val delay: String = "",
    val timeouts: String = "",
    val whichSDK: WhichSDK = WhichSDK(),// 语音评测选择SDK
    val offlineEnable: Boolean = false, //以下是语音的配置
    val show_score: Int = 0, //number（0是不显示评分，1是显示评分）
    val vadEnable: Boolean = true,// 静音检测开关
    val vadBeforeMs: Int = 3000,//静音检测时间
    val vadAfterMs: Int = 3000, //静音检测时间
    val scoreAdjust: Float = 1.6F,  //动听说评分节点
    val scoreAdjusts: ScoreAdjusts = ScoreAdjusts(), //其他各场景评分节点
    val passAudit: Boolean = true, // 审核开关
    val isRaceSpokenOffline: Boolean = true, //竞赛课语音是否离线
    val hiddenTabs: HiddenTabs = HiddenTabs(), // 隐藏指定ClassUI
    val sharePlatform: SharePlatform = SharePlatform(),
    val domains: List<String> = listOf() // 域名配置
)
