/*
 * Carries one judge result: identifiers, parameters, reference text, audio URL and result; every
 * property has a default, so no-argument construction works.
 */
package com.lanvifen.bingo.entity

data class SSoundJudgeResultBean(
    val request_id: String = "",
    val applicationId: String = "",
    val dtLastResponse: String = "",
    val connect: Connect = Connect(),
    val params: MainParams = MainParams(),
    val recordId: String = "",
    val refText: String = "",
    val audioUrl: String = "",
    val cloud_platform: CloudPlatform = CloudPlatform(),
    val result: SSResult = SSResult(),
    val eof: Int = 0
)
