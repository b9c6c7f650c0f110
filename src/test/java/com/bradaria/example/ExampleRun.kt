/*
 * Drives ExampleGameActivity under Robolectric by answering each dialog and screen in the order
 * its callback chain opens them. The "host" extra points the game at this test's stub server. Each
 * next call fails if a different screen opens, so the steps here must follow the chain exactly.
 */
package com.bradaria.example

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.bradaria.newsdkplay.SdkTest
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayFinishActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import com.bradaria.sdkplay.activity.LoginActivity
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URL

/**
 * Runs the example game against the stub server and plays the SDK's screens as a player would:
 * mvn -q test -Dtest=ExampleRun
 */
class ExampleRun : SdkTest() {
    /**
     * Drains the main looper after the click, so the callback the button posts has run before the
     * next step looks for a screen.
     */
    private fun confirmDialog() {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun play() {
        Robolectric.buildActivity(ExampleGameActivity::class.java, Intent().putExtra("host", server.url)).setup()
        confirmDialog()
        val login = next(LoginActivity::class.java)
        login.fill("player", "pw")
        login.tap("登录")
        next(PayActivity::class.java).tap("微信支付")
        val result = next(PayResultActivity::class.java)
        // Requesting the address of the view intent the SDK started plays the player paying in a
        // browser; the stub server marks the order paid on its /pay/page/ route.
        URL(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString).readText()
        result.tap("重新支付")
        next(PayFinishActivity::class.java)
        confirmDialog()
        val realName = next(RealnameAuthActivity::class.java)
        realName.fill("张三", "110101200001010011")
        realName.tap("提交")
    }
}
