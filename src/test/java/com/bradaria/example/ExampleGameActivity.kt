/*
 * Runs the SDK's flows as a chain in which each step starts only from the previous step's success
 * callback. Agreeing to the privacy dialog calls init and then login. A login success starts a
 * payment and passes on the returned user id. A paid order starts the real-name check for that
 * same id. Refusal, failure or cancel at any step only prints a line, so the chain stops there.
 */
package com.bradaria.example

import android.app.Activity
import android.os.Bundle
import com.bradaria.newsdkplay.app.FirstPrivacyPolicyCallBack
import com.bradaria.newsdkplay.app.LoginCallback
import com.bradaria.newsdkplay.app.PayCallback
import com.bradaria.newsdkplay.app.RealNameAuthCallback
import com.bradaria.newsdkplay.app.SimbaSDK
import com.bradaria.newsdkplay.app.SimbaSdkConfig
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.newsdkplay.services.PayResult
import com.bradaria.newsdkplay.services.UserResult

/**
 * An example game: the privacy dialog, then init on the servers of the extra "host", login, one
 * payment and the real-name check, printing each answer.
 */
class ExampleGameActivity : Activity() {
    /**
     * The one object from getSimbaSdkAPI serves init and every later call, so all steps act on the
     * same SDK state.
     */
    private val sdk = SimbaSDK.getSimbaSdkAPI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdk.showPrivacyPolicyDialog(this, object : FirstPrivacyPolicyCallBack {
            override fun agree() {
                println("privacy: agreed")
                // Without the extra this is null, and it goes unchecked into all three host slots:
                // login, pay and anti-addiction, in the order the tests use them.
                val host = intent.getStringExtra("host")
                sdk.init(this@ExampleGameActivity, SimbaSdkConfig(host, host, host, true))
                login()
            }

            override fun disagree() = println("privacy: refused")
        })
    }

    private fun login() = sdk.login(this, object : LoginCallback {
        override fun success(code: String?, userResult: UserResult) {
            println("login: user ${userResult.userId}, guest ${userResult.tourist}")
            // The id is carried through pay into realName, so the real-name check is made for the
            // account that just logged in.
            pay(userResult.userId)
        }

        override fun fail(code: String?, msg: String?) = println("login failed: $code $msg")
        override fun cancel() = println("login cancelled")
    })

    /**
     * The order is built with apply on a fresh PayInfoNew: product code "gem60" and a count of
     * one.
     */
    private fun pay(userId: String) = sdk.payV2(this, PayInfoNew().apply { productId = "gem60"; productCount = 1 }, object : PayCallback {
        override fun success(code: String?, msg: String?, payResult: PayResult) {
            println("pay: $msg, order ${payResult.outTradeNo}")
            realName(userId)
        }

        override fun fail(code: String?, msg: String?) = println("pay failed: $code $msg")
    })

    private fun realName(userId: String) = sdk.realNameAuth(this, userId, object : RealNameAuthCallback {
        override fun success(enable: Boolean, age: Int) = println("real name: age $age, forced $enable")
        override fun fail(code: String?, msg: String?) = println("real name failed: $code $msg")
        override fun cancel() = println("real name cancelled")
    })
}
