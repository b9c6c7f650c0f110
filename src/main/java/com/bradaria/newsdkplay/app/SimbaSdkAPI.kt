/*
 * The entry points a game calls: the privacy dialog, init with an optional config, the time-zone
 * switch, login, account switching, guest binding, token refresh, payment, two real-name checks
 * and the holiday check. Results come back through the callback passed to each call, never as
 * return values.
 */
package com.bradaria.newsdkplay.app

import android.app.Activity
import com.bradaria.newsdkplay.info.PayInfoNew

/**
 * The calls a game makes on the SDK; init must come first.
 */
interface SimbaSdkAPI {
    fun showPrivacyPolicyDialog(currentActivity: Activity, firstPrivacyPolicyCallBack: FirstPrivacyPolicyCallBack)
    fun init(currentActivity: Activity, config: SimbaSdkConfig?)
    fun useLocalTime(useLocalTime: Boolean)
    fun login(currentActivity: Activity, callback: LoginCallback?)
    fun switchAccount(currentActivity: Activity, callback: LoginCallback?)
    fun bindGuestUser(currentActivity: Activity, callback: BindGuestCallback?)
    fun getNewToken(refreshToken: String, callback: GetNewTokenCallBack?)
    fun payV2(currentActivity: Activity, payInfo: PayInfoNew, callback: PayCallback?)
    fun realNameAuth(currentActivity: Activity, userId: String, callback: RealNameAuthCallback?)
    fun holidayCheck(callback: HolidayCheckCallback?)
    fun newRealNameAuth(currentActivity: Activity, userId: String, newRealNameAuthCallback: NewRealNameAuthCallback?)
}
