/*
 * PayServiceNewMessageRunnable pays through Alipay's PayTask with the server's "orderString". The
 * code treats a resultStatus of "9000" as success and reports it through the stored callback. Any
 * other status opens PayResultActivity. PayActivity is closed in both cases.
 */
package com.bradaria.newsdkplay.services

import android.content.Intent
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.bradaria.newsdkplay.activity.ActivityCollector
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import org.json.JSONObject

internal class PayServiceNewMessageRunnable constructor(
    private val service: PayServiceNew,
    private val jsonObject: JSONObject
) : Runnable {
    override fun run() {
        val alipay = PayTask(service.payConfigNew.activity)
        // payV2 blocks until Alipay returns, and the cast assumes the result map holds
        // resultStatus as a String.
        val result =
            alipay.payV2(jsonObject.getString("orderString"), true)["resultStatus"] as String

        // Gives this thread a Looper for work done during the callback or startActivity.
        // Looper.prepare throws if the thread already has one, so this must not run on the main
        // thread.
        Looper.prepare()
        if (result == "9000") {
            ActivityCollector.finishOneActivity(PayActivity::class.java.name)
            service.payConfigNew.payCallback!!
                .success(service.initService.SUCCESS, "支付宝支付成功", service.createPayResult())

        } else {
            ActivityCollector.finishOneActivity(PayActivity::class.java.name)

            // 跳转支付失败页面
            val intent = Intent(
                service.payConfigNew.activity,
                PayResultActivity::class.java
            )
            service.payConfigNew.activity!!.startActivity(intent)
        }
        // Ends the loop once the messages already posted here are handled, so the thread ends.
        Looper.myLooper()!!.quitSafely()
        Looper.loop()
    }
}
