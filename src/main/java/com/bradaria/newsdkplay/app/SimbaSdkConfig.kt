/*
 * Immutable bundle of optional login, pay and anti-addiction hosts, plus the anti-addiction
 * switch.
 */
package com.bradaria.newsdkplay.app

data class SimbaSdkConfig(
    val sdkLoginHost: String?,
    val sdkPayHost: String?,
    val sdkAntiAddictionHost: String?,
    val antiAddictionEnable: Boolean
)
