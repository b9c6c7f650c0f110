/*
 * Checks payV2 from the pay screen through the result and finish screens, and the failure codes
 * that reach PayCallback: an unpaid Alipay order, an order query that cannot connect or is
 * refused, no login, an unknown product and an unreachable pay host. Every payment asks for two of
 * a product, and the callback records the code with the length of the trade number.
 */
package com.bradaria.newsdkplay

import android.content.Intent
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayFinishActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import com.bradaria.newsdkplay.app.PayCallback
import com.bradaria.newsdkplay.app.SimbaSdkConfig
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.newsdkplay.services.PayResult
import com.bradaria.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

class PayTest : SdkTest() {
    private val callback = object : PayCallback {
        // The stub's outTradeNo is a UUID with its four dashes removed, 36 − 4 = 32 characters,
        // hence "paid 0 32".
        override fun success(code: String?, msg: String?, payResult: PayResult) { events.add("paid $code ${payResult.outTradeNo.length}") }
        override fun fail(code: String?, msg: String?) { events.add("fail $code") }
    }

    private fun pay(product: String = "gem60") = sdk.payV2(game, PayInfoNew().apply { productId = product; productCount = 2 }, callback)

    @Test
    fun weChatPayThroughThePayPageToTheFinishPage() {
        login()
        pay()
        val screen = next(PayActivity::class.java)
        screen.tap("微信支付")
        val result = next(PayResultActivity::class.java)
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Requesting this page marks the order paid on the stub, as a player paying in the browser
        // would.
        URL(page.dataString).readText()
        assertTrue(screen.isFinishing)
        // Once the order is paid, this button is expected to close the result screen and open the
        // finish screen.
        result.tap("重新支付")
        next(PayFinishActivity::class.java)
        assertEquals(listOf("success 0 false", "paid 0 32"), events)
        assertTrue(result.isFinishing)
    }

    @Test
    fun alipayNotPaidReachesFail() {
        login()
        pay()
        next(PayActivity::class.java).tap("支付宝")
        val result = next(PayResultActivity::class.java)
        // Nothing ever marks this order paid on the stub, and the check is expected to end in
        // "fail -1".
        result.tap("已支付")
        assertEquals(listOf("success 0 false", "fail -1"), events)
        assertTrue(result.isFinishing)
    }

    @Test
    fun unreachableOrRefusedOrderQueryReachesFail() {
        login()
        pay()
        next(PayActivity::class.java).tap("支付宝")
        val result = next(PayResultActivity::class.java)
        // The port is kept so a new server can take it. The first tap finds no server and fails
        // with 1000.
        val port = URL(server.url).port
        server.stop()
        result.tap("已支付")
        // The new StubServer starts with no tokens or orders, so the same query now fails the
        // stub's bearer check with HTTP 401, recorded as "fail 401".
        server = StubServer(port, false)
        result.tap("已支付")
        assertEquals(listOf("success 0 false", "fail 1000", "fail 401"), events)
    }

    @Test
    fun notLoggedIn() {
        // Without a login the payment fails with 1002, and no pay screen is expected.
        pay()
        assertEquals(listOf("fail 1002"), events)
    }

    @Test
    fun unknownProductIsRefused() {
        login()
        // The stub refuses any product code missing from its table with 10001.
        pay("unknown")
        assertEquals(listOf("success 0 false", "fail 10001"), events)
    }

    @Test
    fun unreachablePayHostReachesFail() {
        // The login and anti-addiction hosts still reach the stub; only the pay host cannot
        // resolve, giving 1003.
        sdk.init(game, SimbaSdkConfig(server.url, "http://pay.invalid", server.url, false))
        login()
        pay()
        assertEquals(listOf("success 0 false", "fail 1003"), events)
    }
}
