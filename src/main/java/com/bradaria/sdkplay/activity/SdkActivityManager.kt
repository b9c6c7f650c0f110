package com.bradaria.sdkplay.activity

import android.app.Activity
import android.content.Intent
import com.bradaria.newsdkplay.services.LocalStorageService

/**
 * Opens the SDK's login screen, for login or for binding a guest.
 */
interface SdkActivityManager {
    fun startLoginActivity(activity: Activity, bind: Boolean)
}

/**
 * Hands the login screen the last account that signed in.
 */
class SdkActivityManagerProxy(private val localStorageService: LocalStorageService) : SdkActivityManager {
    override fun startLoginActivity(activity: Activity, bind: Boolean) {
        val intent = Intent(activity, LoginActivity::class.java).putExtra("bind", bind)
        if (!bind) intent.putExtra("account", localStorageService.lastAccount)
        activity.startActivity(intent)
    }
}
