package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bradaria.newsdkplay.activity.ActivityCollector
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import com.bradaria.newsdkplay.app.PayCallback
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.sdkplay.view.LoadingDialog
import org.json.JSONObject

/** The pay server's paths; an order's number follows QueryOrderState's. */
enum class PayServiceApiNew(val path: String) {
    PayableStatus("/pay/payable"),
    Pay("/pay/order"),
    QueryOrderState("/pay/order/")
}

enum class PayChannel { WeChatPay, AliPay, QQPay }

/** After a query, PayAgain opens the finish page when paid, or the pay screen again when not. */
enum class PayResultType { PayAgain, Paid }

/**
 * The payment under way, and whether the game turned WeChat and QQ pay on.
 */
class PayConfigNew(private val wxPay: Boolean, private val qqPay: Boolean) {
    var activity: Activity? = null
    var payInfoNew: PayInfoNew? = null
    var payCallback: PayCallback? = null
    var productId = ""
    var productCount = 0
    var cpOrderNo = ""
    var attach = ""
    var outTradeNo = ""
    var productName: String? = null
    var productPrice: String? = null

    fun getWXPay() = wxPay

    fun getQQPay() = qqPay
}

/**
 * Takes the created order: Alipay pays on a thread of its own; WeChat and QQ open the pay page and
 * then ask whether it went through.
 */
internal class PayServiceNewHandler(private val service: PayServiceNew, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        val order = JSONObject(msg.obj as String)
        service.payConfigNew.outTradeNo = order.getString("outTradeNo")
        if (msg.what == PayChannel.AliPay.ordinal) {
            Thread(PayServiceNewMessageRunnable(service, order)).start()
            return
        }
        val activity = service.payConfigNew.activity!!
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(order.getString("payUrl"))))
        ActivityCollector.finishOneActivity(PayActivity::class.java.name)
        activity.startActivity(Intent(activity, PayResultActivity::class.java))
    }
}

internal object PayServiceNewGetPayableStatusRunnable : Runnable {
    override fun run() = LoadingDialog.close()
}

internal object PayServiceNewQueryOrderStateRunnable : Runnable {
    override fun run() = ActivityCollector.finishOneActivity(PayResultActivity::class.java.name)
}
