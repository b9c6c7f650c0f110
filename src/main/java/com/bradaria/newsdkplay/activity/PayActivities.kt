package com.bradaria.newsdkplay.activity

import android.os.Bundle
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.newsdkplay.services.PayChannel
import com.bradaria.newsdkplay.services.PayResultType

/** A pay step whose network error reaches the pay exception handler and so the PayCallback, as in payV2. */
private fun paying(step: () -> Unit) = { try { step() } catch (e: Exception) { SDKServicesManager.getInstance().payExceptionHandler().handle(e) } }

/**
 * The pay screen: the product, and a button per pay channel that the game turned on.
 */
class PayActivity : BaseActivity() {
    private val payService = SDKServicesManager.getInstance().payServiceNew()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text("${payService.getProductName()}  ¥${payService.getProductPrice()}")
        button("支付宝", paying { payService.payByThirdPart(PayChannel.AliPay) })
        if (payService.getWXPay()) button("微信支付", paying { payService.payByThirdPart(PayChannel.WeChatPay) })
        if (payService.getQQPay()) button("QQ支付", paying { payService.payByThirdPart(PayChannel.QQPay) })
    }

    override fun onBackPressed() {
        payService.getPayCallback()?.fail("-3", "用户取消支付")
        super.onBackPressed()
    }
}

/**
 * Asks whether the payment went through, then queries the order.
 */
class PayResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payService = SDKServicesManager.getInstance().payServiceNew()
        text("支付是否已完成？")
        button("已支付", paying { payService.queryOrderState(PayResultType.Paid) })
        button("重新支付", paying { payService.queryOrderState(PayResultType.PayAgain) })
    }
}

/**
 * The success page.
 */
class PayFinishActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text("${SDKServicesManager.getInstance().payServiceNew().getProductName()} 支付成功")
        button("关闭") { finish() }
    }
}
