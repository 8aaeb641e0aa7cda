/*
 * Pairs an SSApp with an SSSdk, each built with default arguments.
 */
package com.lanvifen.bingo.entity

data class SSParam(val app: SSApp = SSApp(), val sdk: SSSdk = SSSdk())
