/*
 * Checks the real-name and anti-addiction flows against the stub server: realNameAuth and
 * newRealNameAuth, the real-name screen's input checks, and the timer's night-hour rule by local
 * and by Beijing time. Every test but the timer test logs in first, so events starts with "success
 * 0 false". Each callback appends one string per answer, so the list records both the order and
 * the number of answers.
 */
package com.bradaria.newsdkplay

import android.app.AlertDialog
import android.os.Looper
import com.bradaria.antiaddiction.open.IceAntiAddictionTimer
import com.bradaria.newsdkplay.app.NewRealNameAuthCallback
import com.bradaria.newsdkplay.app.RealNameAuthCallback
import com.bradaria.newsdkplay.app.SimbaSdkConfig
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.SimpleTimeZone
import java.util.TimeZone

class AntiAddictionTest : SdkTest() {
    /**
     * The birth date is 15 years and one day before today. The stub server's Period.between
     * therefore gives age 15, and the 18 characters pass its 17-digits-then-digit-or-X pattern.
     */
    private val idOfAge15 = "110101" + LocalDate.now().minusYears(15).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011"

    private val newCallback = object : NewRealNameAuthCallback {
        override fun success(age: Int) { events.add("new $age") }
        override fun fail(code: String?, msg: String?) { events.add("fail $code") }
        override fun cancel() { events.add("cancel") }
    }

    /**
     * The expected "authed false 15" carries false, as the stub server built by SdkTest was given
     * forced false, and the age the stub computed.
     */
    private val authCallback = object : RealNameAuthCallback {
        override fun success(enable: Boolean, age: Int) { events.add("authed $enable $age") }
        override fun fail(code: String?, msg: String?) { events.add("fail $code") }
        override fun cancel() { events.add("cancel") }
    }

    /**
     * The cast is nullable because no dialog may have been shown yet; the timer test compares the
     * results by identity.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestDialog() as AlertDialog?

    @Test
    fun realNameAuthThroughTipsAndScreen() {
        login()
        sdk.realNameAuth(game, user!!.userId, authCallback)
        // The positive button of the dialog realNameAuth shows first is what leads on to the
        // real-name screen.
        latestDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val screen = next(RealnameAuthActivity::class.java)
        screen.fill("张三", idOfAge15)
        screen.tap("提交")
        assertEquals(listOf("success 0 false", "authed false 15"), events)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun refusedOrUnreachableStatusReachesFailAndClosesTheLoadingDialog() {
        login()
        // The stub answers HTTP 400 for an id it never issued, and this is expected to reach fail
        // as "fail 400".
        sdk.realNameAuth(game, "nobody", authCallback)
        // The re-init keeps the stub server for login and pay but gives an anti-addiction host
        // that cannot resolve, so both real-name calls below are expected to fail with 1000.
        sdk.init(game, SimbaSdkConfig(server.url, server.url, "http://anti.invalid", true))
        login()
        sdk.realNameAuth(game, user!!.userId, authCallback)
        // Even when the request fails, the loading dialog shown for it must end up dismissed.
        assertFalse(latestDialog()!!.isShowing)
        sdk.newRealNameAuth(game, user!!.userId, newCallback)
        assertEquals(listOf("success 0 false", "fail 400", "success 0 false", "fail 1000", "fail 1000"), events)
    }

    @Test
    fun newRealNameAuthOpensTheScreenOnlyUntilAuthed() {
        login()
        sdk.newRealNameAuth(game, user!!.userId, newCallback)
        val screen = next(RealnameAuthActivity::class.java)
        screen.fill("张三", idOfAge15)
        screen.tap("提交")
        // By now the stub has stored age 15 for this user, so a second call answers "new 15"
        // without another screen being taken.
        sdk.newRealNameAuth(game, user!!.userId, newCallback)
        assertEquals(listOf("success 0 false", "new 15", "new 15"), events)
    }

    @Test
    fun screenRefusesEmptyAndMalformedAndCancelsOnBack() {
        login()
        sdk.newRealNameAuth(game, user!!.userId, newCallback)
        val screen = next(RealnameAuthActivity::class.java)
        screen.tap("提交")
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast())
        // The number matches the stub's pattern, but its date digits carry month 13, so they
        // cannot parse as a date.
        screen.fill("张三", "11010120101301001X")
        screen.tap("提交")
        assertEquals("身份证号码无效", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // Back on the screen reaches cancel, and no fail is recorded for the two refused submits
        // before it.
        screen.onBackPressed()
        assertEquals(listOf("success 0 false", "cancel"), events)
    }

    @Test
    fun timerHourRuleWithAndWithoutLocalTime() {
        // The UTC hour is read once. stopsAt then shifts the default zone so that the local clock
        // reads the wanted hour.
        val utcHour = ZonedDateTime.now(ZoneOffset.UTC).hour
        fun stopsAt(localHour: Int): Boolean {
            // For example, with utcHour 5 and localHour 23, (23 − 5 + 24) % 24 = 18, an offset of
            // 18 h, so the local clock reads 5 + 18 = 23.
            TimeZone.setDefault(SimpleTimeZone((localHour - utcHour + 24) % 24 * 3_600_000, "test"))
            val before = latestDialog()
            // Each call starts a fresh timer for age 15. A dialog that differs by identity from
            // the one before means the timer stopped play.
            IceAntiAddictionTimer(game, 15).start()
            shadowOf(Looper.getMainLooper()).idle()
            return latestDialog() !== before
        }
        try {
            sdk.useLocalTime(true)
            assertTrue(stopsAt(23))
            // Confirming the stop dialog is expected to finish the game activity.
            latestDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(game.isFinishing)
            assertFalse(stopsAt(12))
            sdk.useLocalTime(false)
            // With local time off, only the Beijing clock counts, where night is 22:00 to 08:00.
            // The test picks a local hour on the opposite side. For example, at 23:00 in Beijing
            // it sets local noon and still expects a stop.
            val beijingNight = ZonedDateTime.now(ZoneId.of("Asia/Shanghai")).hour.let { it >= 22 || it < 8 }
            assertEquals(beijingNight, stopsAt(if (beijingNight) 12 else 23))
        } finally {
            // setDefault(null) restores the zone the JVM started with, so later tests do not
            // inherit the shifted clock.
            TimeZone.setDefault(null)
        }
    }
}
