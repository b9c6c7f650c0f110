/*
 * Checks init: whether the config object or the manifest meta-data supplies the hosts, the holiday
 * check's answer and its failure code, the privacy dialog's two buttons, and a network error on
 * login that reaches the log and not the callback. Each expected holiday answer is computed the
 * same way the stub server decides it, from today's date in Asia/Shanghai.
 */
package com.bradaria.newsdkplay

import android.app.AlertDialog
import android.os.Looper
import com.bradaria.newsdkplay.app.FirstPrivacyPolicyCallBack
import com.bradaria.newsdkplay.app.HolidayCheckCallback
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.app.SimbaSdkConfig
import com.bradaria.newsdkplay.services.HolidayResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.time.LocalDate
import java.time.ZoneId

class InitTest : SdkTest() {
    private val holidayCallback = object : HolidayCheckCallback {
        override fun success(holidayResult: HolidayResult) { events.add("holiday ${holidayResult.isLegal}") }
        override fun fail(code: String?, msg: String?) { events.add("fail $code") }
    }

    /**
     * Mirrors the stub's holiday set as month/day pairs: January 1, May 1–3 and October 1–7. For
     * example, on May 2 in Beijing the expected event is "holiday true".
     */
    private fun expectedHoliday() = "holiday " + (LocalDate.now(ZoneId.of("Asia/Shanghai")).run { monthValue to dayOfMonth } in
        listOf(1 to 1, 5 to 1, 5 to 2, 5 to 3) + (1..7).map { 10 to it })

    @Test
    fun configHostsWinOverMetaData() {
        // The meta-data points at a host that cannot resolve, so a correct holiday answer can only
        // come from the config's stub URL.
        setMeta("http://meta.invalid")
        sdk.init(game, SimbaSdkConfig(server.url, server.url, server.url, false))
        assertTrue(SDKServicesManager.getInstance().initService().isSDKInit)
        sdk.holidayCheck(holidayCallback)
        assertEquals(listOf(expectedHoliday()), events)
    }

    @Test
    fun withoutConfigHostsComeFromMetaData() {
        // With a null config, the hosts must come from the meta-data written in startGame, which
        // point at the stub server.
        sdk.init(game, null)
        sdk.holidayCheck(holidayCallback)
        assertEquals(listOf(expectedHoliday()), events)
    }

    @Test
    fun unreachableHolidayCheckReachesFail() {
        // Only the anti-addiction host is unreachable; the expected code for that is 1000.
        sdk.init(game, SimbaSdkConfig(server.url, server.url, "http://anti.invalid", false))
        sdk.holidayCheck(holidayCallback)
        assertEquals(listOf("fail 1000"), events)
    }

    @Test
    fun privacyDialogAnswersReachTheCallback() {
        val callback = object : FirstPrivacyPolicyCallBack {
            override fun agree() { events.add("agree") }
            override fun disagree() { events.add("disagree") }
        }
        // Positive, then negative, each on a freshly shown dialog. The looper is drained so each
        // click's callback has run before the next round.
        for (button in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)) {
            sdk.showPrivacyPolicyDialog(game, callback)
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("agree", "disagree"), events)
    }

    @Test
    fun networkErrorReachesTheLog() {
        // Only a login host is given, one that cannot resolve, so the guest login below cannot
        // reach any server.
        sdk.init(game, SimbaSdkConfig("http://login.invalid", null, null, false))
        login(null)
        shadowOf(Looper.getMainLooper()).idle()
        // The failure shows up as a log under tag "1003". The empty events list shows the login
        // callback got neither fail nor cancel.
        assertTrue(ShadowLog.getLogsForTag("1003").any { it.msg == "网络连接不可用" })
        assertEquals(emptyList<String>(), events)
    }
}
