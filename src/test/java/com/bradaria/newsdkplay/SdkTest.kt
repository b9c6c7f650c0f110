/*
 * Gives each test a fresh stub server on a free port, meta-data and config that both point at it,
 * and a bare Activity as the game. All of this is set up in startGame before the test and stopped
 * in stopServer after it. Tests record callback answers as strings in events, in the order they
 * arrive. They walk the SDK's screens with next, fill and tap, which drain the main looper so
 * posted work has run before each assertion.
 */
package com.bradaria.newsdkplay

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.bradaria.newsdkplay.app.LoginCallback
import com.bradaria.newsdkplay.app.SimbaSDK
import com.bradaria.newsdkplay.app.SimbaSdkConfig
import com.bradaria.newsdkplay.services.UserResult
import com.bradaria.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A game as the tests play it: the stub server, the game's meta-data, its activity and init, and the
 * SDK's screens worked as a player would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    /**
     * startGame calls init again on this object for every test, with that test's server.
     */
    protected val sdk = SimbaSDK.getSimbaSdkAPI()
    protected val events = mutableListOf<String>()
    /**
     * Set by loginCallback on each login success, so it holds the most recent user.
     */
    protected var user: UserResult? = null
    protected lateinit var server: StubServer
    protected lateinit var game: Activity

    @Before
    fun startGame() {
        // Port 0 lets the system choose a free port, which server.url then reports. forced false
        // sets what the stub's real-name answers carry.
        server = StubServer(0, false)
        setMeta(server.url)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.init(game, SimbaSdkConfig(server.url, server.url, server.url, true))
    }

    @After
    fun stopServer() = server.stop()

    /** The game's manifest meta-data: these hosts, WeChat and QQ pay on, anti-addiction off. */
    protected fun setMeta(host: String) {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.versionName = "1.0"
        info.applicationInfo!!.metaData = Bundle().apply {
            putString("simba_client_id", "game1")
            putString("simba_client_secret", "secret1")
            putString("simba_channel", "test")
            for (key in listOf("simba_login_host", "simba_pay_host", "simba_anti_addiction_host")) putString(key, host)
            putBoolean("simba_wx_pay", true)
            putBoolean("simba_qq_pay", true)
        }
    }

    /** The next screen the SDK opened, maybe from another thread, started as Android would. */
    protected fun <T : Activity> next(type: Class<T>): T {
        // Polls up to 100 times, draining the main looper each time and sleeping 50 ms when
        // nothing has started. This gives a screen started from another thread about 5 seconds to
        // appear; if none does, firstNotNullOf throws.
        val intent = (1..100).firstNotNullOf {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: null.also { Thread.sleep(50) }
        }
        // A different screen from the one expected fails here, before it is built.
        assertEquals(type.name, intent.component?.className)
        // The screen is built from the SDK's own intent, so its extras, such as the last account,
        // arrive as the SDK set them.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Expects the content view's first child to be a ViewGroup holding the fields and buttons
     * directly; nested views are not searched.
     */
    private fun Activity.views() = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).let { form ->
        (0 until form.childCount).map { form.getChildAt(it) }
    }

    protected fun Activity.fill(vararg values: String) =
        views().filterIsInstance<EditText>().forEachIndexed { i, field -> field.setText(values[i]) }

    protected fun Activity.tap(label: String) {
        // Takes the first Button whose text equals the label exactly; if there is none, first
        // throws NoSuchElementException.
        views().first { it is Button && it.text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun loginCallback() = object : LoginCallback {
        override fun success(code: String?, userResult: UserResult) {
            user = userResult
            // For example, "success 0 false" for an account and "success 0 true" for a guest.
            events.add("success $code ${userResult.tourist}")
        }
        override fun fail(code: String?, msg: String?) { events.add("fail $code $msg") }
        override fun cancel() { events.add("cancel") }
    }

    /** Logs in through the login screen: a guest when account is null. */
    protected fun login(account: String? = "player", password: String = "pw"): Activity {
        sdk.login(game, loginCallback())
        val screen = next(com.bradaria.sdkplay.activity.LoginActivity::class.java)
        // A null account taps the guest button. Either way the screen is returned, so callers can
        // check whether it finished.
        if (account == null) screen.tap("游客登录") else screen.fill(account, password).also { screen.tap("登录") }
        return screen
    }
}
