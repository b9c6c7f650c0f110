/*
 * Checks account login, switching account, binding a guest, refreshing a token and the login
 * screen's refusals through SdkTest's helpers. The stub server creates an account on its first
 * login with whatever password is sent. So "player"/"pw" exists once login() has run, and a later
 * different password for it is refused.
 */
package com.bradaria.newsdkplay

import com.bradaria.newsdkplay.app.BindGuestCallback
import com.bradaria.newsdkplay.app.GetNewTokenCallBack
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.services.TokenResult
import com.bradaria.sdkplay.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : SdkTest() {
    /**
     * Declared as a getter, so each use asks the services manager again rather than keeping one
     * service from construction.
     */
    private val loginService get() = SDKServicesManager.getInstance().loginService()

    @Test
    fun loginWithAccount() {
        assertTrue(login().isFinishing)
        assertEquals(listOf("success 0 false"), events)
        assertEquals(user!!.userId, loginService.userId)
    }

    @Test
    fun switchAccountSignsOutAndOffersTheLastAccount() {
        login()
        // Switching account is expected to sign out at once, before the login screen is handled.
        sdk.switchAccount(game, loginCallback())
        assertFalse(loginService.isLogined)
        val screen = next(LoginActivity::class.java)
        // The new login screen gets the last account, "player", as its "account" extra.
        assertEquals("player", screen.intent.getStringExtra("account"))
        // "second" is new to the stub, so this first login creates it with "pw2".
        screen.fill("second", "pw2")
        screen.tap("登录")
        assertEquals(listOf("success 0 false", "success 0 false"), events)
        assertTrue(loginService.isLogined)
    }

    @Test
    fun guestBindsAnAccountAndKeepsItsId() {
        login(null)
        val guestId = loginService.userId
        assertTrue(loginService.isTouristMode())
        sdk.bindGuestUser(game, object : BindGuestCallback {
            override fun success(code: String?) { events.add("bound $code") }
            override fun fail(code: String?, msg: String?) { events.add("fail $code") }
            override fun cancel() { events.add("cancel") }
        })
        val screen = next(LoginActivity::class.java)
        screen.fill("bound", "pw")
        screen.tap("绑定")
        // "true" marks the guest login as tourist. "bound 0" is the bind success code.
        assertEquals(listOf("success 0 true", "bound 0"), events)
        assertFalse(loginService.isTouristMode())
        // The stub's bind sets account and password on the same user record, so the id stays the
        // guest's.
        assertEquals(guestId, loginService.userId)
    }

    @Test
    fun newTokenOnlyForAnIssuedRefreshToken() {
        login()
        val callback = object : GetNewTokenCallBack {
            // The token event is recorded as true only when the new refresh token differs; the
            // stub's issue mints a new UUID on every call.
            override fun success(tokenResult: TokenResult) { events.add("token " + (tokenResult.refreshToken != user!!.refreshToken)) }
            override fun fail(code: String, msg: String) { events.add("fail $code") }
        }
        sdk.getNewToken(user!!.refreshToken, callback)
        // The stub answers code 2 for a refresh token it does not hold. It also removes each token
        // it redeems, so reusing one would fail the same way.
        sdk.getNewToken("never-issued", callback)
        assertEquals(listOf("success 0 false", "token true", "fail 2"), events)
    }

    @Test
    fun emptyFieldSendsNothing() {
        sdk.login(game, loginCallback())
        val screen = next(LoginActivity::class.java)
        // With both fields empty, the screen shows a toast and sends nothing, so no callback fires
        // and the screen stays open.
        screen.tap("登录")
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), events)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun wrongPasswordFailsAndTheScreenStays() {
        login()
        // The wrong password hits the stub's refusal, code "1" with its message. The login
        // callback records both, and the screen stays open for another try.
        val screen = login("player", "wrong")
        assertEquals(listOf("success 0 false", "fail 1 密码错误"), events)
        assertFalse(screen.isFinishing)
    }
}
