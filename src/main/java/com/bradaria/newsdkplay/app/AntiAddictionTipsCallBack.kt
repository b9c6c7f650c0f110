package com.bradaria.newsdkplay.app

/**
 * Called when the player confirms the real-name tips dialog.
 */
fun interface AntiAddictionTipsCallBack {
    fun confirm()
}
