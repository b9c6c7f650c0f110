/*
 * PayServiceNew runs a purchase in steps that all share one mutable payConfigNew. payV2 checks SDK
 * init and login, then stores the activity, callback and order fields. getPayableStatus asks the
 * server whether the purchase is allowed and, if so, opens PayActivity. payByThirdPart places the
 * order and hands the channel's order body to mHandler. queryOrderState checks whether the order
 * was paid. Every request sends the "pay" token as a Bearer header, and each response is read as
 * "status&&body". payV2 must run first, because the other methods dereference
 * payConfigNew.payCallback and activity with !! and throw if those are still null.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.antiaddiction.view.MessageDialog
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.activity.ActivityCollector
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.activity.PayFinishActivity
import com.bradaria.newsdkplay.activity.PayResultActivity
import com.bradaria.newsdkplay.app.PayCallback
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.sdkplay.view.LoadingDialog
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import org.json.JSONObject

class PayServiceNew(
    baseUrl: String,
    urls: Map<String, String>,
    internal val payConfigNew: PayConfigNew,
    internal val initService: InitService,
    private val loginService: LoginService
) : RemoteService(
    baseUrl,
    urls
) {
    /**
     * Bound to the main looper, so order bodies sent from payByThirdPart are handled on the UI
     * thread whatever thread sent them.
     */
    private val mHandler: Handler = PayServiceNewHandler(this, Looper.getMainLooper())
    /**
     * If either check fails, only the passed callback is told and payConfigNew is left untouched;
     * otherwise the stored fields are overwritten, so a second call replaces any pending order.
     */
    fun payV2(activity: Activity, payInfo: PayInfoNew, payCallback: PayCallback) {
        // 检查 初始化状态
        if (!initService.isSDKInit) {
            payCallback.fail(
                initService.SDK_NOT_INIT, "SDK没有完成初始化"
            )
            return
        }

        // 未登录用户不能充值
        if (!loginService.isLogined) {
            payCallback.fail(
                initService.USER_NOT_LOGIN, "用户未登录"
            )
            return
        }

        // 给活动上下文、充值信息、回调 赋值
        payConfigNew.activity = activity
        payConfigNew.payInfoNew = payInfo
        payConfigNew.payCallback = payCallback

        payConfigNew.productId = payInfo.productId
        payConfigNew.productCount = payInfo.productCount
        payConfigNew.cpOrderNo = payInfo.cpOrderNo
        payConfigNew.attach = payInfo.attach
        // Cleared so that an order number left from an earlier purchase is not used by
        // queryOrderState or createPayResult.
        payConfigNew.outTradeNo = ""

        getPayableStatus()
    }

    /**
     * Asks the server whether the user may buy productCount of productId. Only code "0" with a
     * body leads on: it stores the product name and price and opens PayActivity. Any other outcome
     * goes to the callback's fail. runBlocking holds the calling thread until the request returns.
     */
    private fun getPayableStatus() {
        val payToken = getPayToken()
        // getPayToken returns "" when the tokens have no "pay" entry, so an empty string means
        // there is no token to send.
        if (payToken == "") {
            payConfigNew.payCallback!!.fail("-1", "无法找到支付配置")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }

        val headers = Headers.of(
            mapOf("Authorization" to "Bearer ${payToken}")
        )

        runBlocking {
            LoadingDialog.show(payConfigNew.activity, "正在查询支付限额")
            val payableStatusApi = urls.getValue(PayServiceApiNew.PayableStatus.name)
            val userId = loginService.userId
            val gameId = initService.clientId
            val propCode = payConfigNew.productId
            val count = payConfigNew.productCount

            // For example, userId 42, gameId g1, productId p and count 2 give baseUrl + path +
            // "?userId=42&gameId=g1&propCode=p&count=2".
            val url = baseUrl + payableStatusApi + "?userId=" + userId + "&gameId=" + gameId + "&propCode=" + propCode + "&count=" + count
            val okHttpWrapper = OkHttpWrapper()

            val payableStatus = okHttpWrapper.exchange(
                url, "GET", "{}", headers
            )

            // 响应格式: 状态码&&响应体
            val status = payableStatus.split("&&")[0]
            // Any status other than "200" skips JSON parsing and is passed to the callback as the
            // error code, with the text after "&&" in the message.
            if (status == "200") {
                try {
                    val jsonObject =
                        JSONObject(payableStatus.split("&&")[1])
                    when (jsonObject.getString("code")) {
                        "0" -> {
                            Log.w("getPayableStatus", "Start pay.")
                            if (jsonObject.has("body")) {
                                // The body field is itself a JSON string, so it is parsed a second
                                // time to reach propName and price.
                                val body = JSONObject(jsonObject.getString("body"))
                                payConfigNew.productName = body.getString("propName")
                                payConfigNew.productPrice = body.getString("price")

                                val intent = Intent(
                                    payConfigNew.activity,
                                    PayActivity::class.java
                                )
                                payConfigNew.activity!!.startActivity(intent)
                            } else {
                                // 响应中没有商品信息
                                payConfigNew.payCallback!!.fail("-1", "无法获取商品信息")
                            }
                        }
                        else -> {
                            payConfigNew.payCallback!!.fail(
                                jsonObject.getString("code"),
                                jsonObject.getString("message")
                            )
                        }
                    }

                    // Posted after both the "0" branch and the error branch, but not when parsing
                    // throws.
                    payConfigNew.activity!!.runOnUiThread(PayServiceNewGetPayableStatusRunnable)
                } catch (e: Exception) {
                    // 查询支付限额异常
                    payConfigNew.payCallback!!.fail("-1", "查询支付限额失败")
                    Log.w("getPayableStatus", "Check payableStatus exception: $e")
                    e.printStackTrace()
                }
            } else {
                // 查询支付限额失败回调
                payConfigNew.payCallback!!.fail(
                    status,
                    "查询支付限额失败: ${payableStatus.split("&&")[1]}"
                )
            }

            // Reached on every path, because exceptions are caught inside the block above.
            LoadingDialog.close()
        }

    }

    /**
     * Builds the order-creation JSON from the stored order and the SDK's init and login data. The
     * enum is mapped to the server's payType names; for example, QQPay becomes "QPay".
     */
    private fun createContent(payChannel: PayChannel): String {
        // 定义 Mapper
        val mapper = jacksonObjectMapper()
        var channel = ""

        when (payChannel) {
            PayChannel.WeChatPay -> channel = "WechatPay"
            PayChannel.AliPay -> channel = "AliPay"
            PayChannel.QQPay -> channel = "QPay"
        }

        // 创建订单 参数
        return mapper.writeValueAsString(mapOf(
            "gameId" to initService.clientId,
            "userId" to loginService.userId,
            "propCode" to payConfigNew.productId,
            "channel" to initService.channel,
            "platform" to "android",
            "cpOrderNo" to payConfigNew.cpOrderNo,
            "gameVersion" to initService.gameVersion,
            "attach" to payConfigNew.attach,
            "count" to payConfigNew.productCount,
            "payType" to channel
        ))
    }

    /**
     * Parses the JSON of service tokens and returns its "pay" entry, or "" if there is none. A
     * string that is not valid JSON makes JSONObject throw, and no caller here catches that around
     * this call.
     */
    private fun getPayToken(): String {
        val payTokens = loginService.getSDKServiceTokens()

        // 取出支付 Token
        var payToken = ""
        val serviceTokens = JSONObject(payTokens)
        if (serviceTokens.has("pay")) {
            payToken = serviceTokens.getString("pay")
        }
        return payToken
    }

    /**
     * Places the order. On code "0" the body string goes to mHandler; every other result goes to
     * the callback. createContent runs before the token check, so its JSON is built even when the
     * method then returns early.
     */
    fun payByThirdPart(payChannel: PayChannel) {
        val body = createContent(payChannel)
        val payToken = getPayToken()
        if (payToken == "") {
            payConfigNew.payCallback!!.fail("-1", "无法找到支付配置")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }

        val headers = Headers.of(
            mapOf("Authorization" to "Bearer ${payToken}")
        )

        val message = Message()
        // The channel travels as its ordinal, so reordering the PayChannel constants changes the
        // value the handler receives.
        message.what = payChannel.ordinal
        runBlocking {
            val okHttpWrapper = OkHttpWrapper()

            val url = baseUrl + urls.getValue(PayServiceApiNew.Pay.name)
            val payResult = okHttpWrapper.exchange(
                url, "POST", body, headers
            )
            val status = payResult.split("&&")[0]
            if (status == "200") {
                try {
                    val jsonObject = JSONObject(payResult.split("&&")[1])
                    when (jsonObject.getString("code")) {
                        "0" -> {
                            message.obj = jsonObject.getString("body")
                            mHandler.sendMessage(message)
                        }
                        else -> {
                            payConfigNew.payCallback!!.fail(
                                jsonObject.getString("code"),
                                jsonObject.getString("message")
                            )
                        }
                    }
                } catch (e: Exception) {
                    // "-2" separates an unreadable order response from the "-1" used for a missing
                    // token or config.
                    payConfigNew.payCallback!!.fail("-2", "下单返回信息错误")
                    Log.w("payByWechatPay", "Pay fail: get order info exception: $e")
                }
            } else {
                payConfigNew.payCallback!!.fail(status, payResult.split("&&")[1])
            }
        }
    }

    /**
     * Checks whether order outTradeNo is paid, where body 1 means paid. With PayAgain, a paid
     * order opens PayFinishActivity and an unpaid one reopens PayActivity. With any other type,
     * only an unpaid order produces a fail. The success callback fires for a paid order with
     * either type.
     */
    fun queryOrderState(
        payResultType: PayResultType
    ) {
        val payToken = getPayToken()
        if (payToken == "") {
            payConfigNew.payCallback!!.fail("-1", "无法找到支付配置")
            Log.w("payByThirdPart", "Pay fail: the payToken is undefined.")
            return
        }

        val headers = Headers.of(
            mapOf("Authorization" to "Bearer ${payToken}")
        )

        runBlocking {
            val okHttpWrapper = OkHttpWrapper()
            // 查询 订单状态
            val url =
                baseUrl + urls.getValue(PayServiceApiNew.QueryOrderState.name) + payConfigNew.outTradeNo + "?userId=" + loginService.userId
            // The order number is a path segment before the query; for example, outTradeNo "ABC"
            // and user 42 give baseUrl + path + "ABC?userId=42".
            val orderState = okHttpWrapper.exchange(
                url, "GET", "{}", headers
            )
            val status = orderState.split("&&")[0]
            if (status == "200") {
                try {
                    val jsonObject =
                        JSONObject(orderState.split("&&")[1])
                    when (jsonObject.getString("code")) {
                        "0" -> {
                            // getInt throws if body is missing or not a number, and that exception
                            // ends in the "-4" branch below.
                            if (jsonObject.getInt("body") == 1) {
                                payConfigNew.payCallback!!.success(
                                    initService.SUCCESS,
                                    "订单已经支付成功",
                                    createPayResult()
                                )

                                if (payResultType == PayResultType.PayAgain) {
                                    // 跳转支付成功页面
                                    val intent = Intent(
                                        payConfigNew.activity,
                                        PayFinishActivity::class.java
                                    )
                                    payConfigNew.activity!!.startActivity(intent)
                                }
                            } else {
                                if (payResultType == PayResultType.PayAgain) {
                                    // 跳转 PayActivity 重新充值
                                    val intent = Intent(
                                        payConfigNew.activity,
                                        PayActivity::class.java
                                    )
                                    payConfigNew.activity!!.startActivity(intent)
                                } else {
                                    payConfigNew.payCallback!!.fail("-1", "订单支付失败或未支付")
                                }
                            }
                        }
                        else -> {
                            payConfigNew.payCallback!!.fail(
                                jsonObject.getString("code"),
                                jsonObject.getString("message")
                            )

                            // Codes that getMsg knows also show its text in a dialog on the stored
                            // activity, after the callback has already been told.
                            val msg = getMsg(
                                jsonObject.getString("code")
                            )

                            if (msg != "") {
                                val dialog = MessageDialog.InitDialog(
                                    payConfigNew.activity,
                                    msg,
                                    false
                                )
                                dialog.show()
                            }
                        }
                    }

                    payConfigNew.activity!!.runOnUiThread(PayServiceNewQueryOrderStateRunnable)

                } catch (e: Exception) {
                    // On any exception, PayResultActivity is closed before "-4" is reported.
                    ActivityCollector.finishOneActivity(PayResultActivity::class.java.name)
                    payConfigNew.payCallback!!.fail("-4", "查询订单错误")
                    Log.w("queryOrderState", "Pay fail: check order exception: $e")
                    e.printStackTrace()
                }
            } else {
                payConfigNew.payCallback!!.fail(status, orderState.split("&&")[1])
            }
        }
    }

    /**
     * Maps the server's minor-account refusal codes to the text shown to the user. Any other code
     * gives "", which means no dialog.
     */
    private fun getMsg(errCode: String): String {
        when (errCode) {
            "-20002" -> return "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，本游戏不为未满8周岁的用户提供游戏充值服务。"
            "-20007" -> return "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，游戏中8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额不得超过200元人民币。"
            "-20008" -> return "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，游戏中16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额不得超过400元人民币。"
            "-20009" -> return "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您已超出支付上限，无法继续充值。"
            "-20010" -> return "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您已超出支付上限，无法继续充值。"
        }
        return ""
    }

    /**
     * The result carries only the stored order number, which is "" until something sets it after
     * payV2.
     */
    fun createPayResult(): PayResult {
        return PayResult(this.payConfigNew.outTradeNo)
    }

    fun getPayCallback(): PayCallback? {
        return payConfigNew.payCallback
    }

    fun getProductName(): String? {
        return payConfigNew.productName
    }

    /**
     * The !! throws if the price has not been stored yet, because only getPayableStatus sets it,
     * on a successful check.
     */
    fun getProductPrice(): String {
        return payConfigNew.productPrice!!
    }

    fun getWXPay(): Boolean {
        return payConfigNew.getWXPay()
    }

    fun getQQPay(): Boolean {
        return payConfigNew.getQQPay()
    }
}
