package com.bradaria.newsdkplay.app

/**
 * The player's answer to the privacy-policy dialog.
 */
interface FirstPrivacyPolicyCallBack {
    fun agree()
    fun disagree()
}
