/*
 * Runs real-name and holiday checks against a remote service, using the base URL and endpoint
 * paths held by RemoteService. realNameAuth first requires InitService to report the SDK
 * initialised, then treats tourists as unauthenticated or queries realnameStatus; an authed user
 * starts the play timer, and any other user is sent to RealnameAuthActivity. Both requests block
 * the calling thread inside runBlocking and report through their callbacks. The forced flag, user
 * age and last auth callback live in the shared AntiAddictionConfig, which the trailing properties
 * read and write.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.bradaria.antiaddiction.open.IceAntiAddictionTimer
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.AntiAddictionTipsCallBack
import com.bradaria.newsdkplay.app.HolidayCheckCallback
import com.bradaria.newsdkplay.app.RealNameAuthCallback
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.bradaria.sdkplay.open.callback.Callback
import com.bradaria.sdkplay.view.AntiAddictionTipsDialog
import com.bradaria.sdkplay.view.LoadingDialog
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

class AntiAddictionService(baseUrl: String, urls: Map<String, String>, val antiAddictionConfig: AntiAddictionConfig, val initService: InitService, private val loginService: LoginService) : RemoteService(baseUrl, urls) {
    /**
     * Fails at once with the SDK_NOT_INIT code when init has not completed, before any dialog or
     * request.
     */
    fun realNameAuth(activity: Activity?, userId: String, authCallback: RealNameAuthCallback) {
        if (!initService.isSDKInit()) {
            authCallback.fail(initService.getSDK_NOT_INIT(), "SDK没有完成初始化")
            return
        }

        // Tourists get success(false, 0) and, if anti-addiction is enabled, a timer started on the
        // UI thread with age 0; no request is made and the stored config is left as it was.
        if (loginService.isTouristMode()) {
            Log.w("realnameAuth", "Now is TouristMode, player can't realname auth")
            authCallback.success(false, 0)
            activity!!.runOnUiThread {
                if (initService.isAntiAddictionEnable()) {
                    IceAntiAddictionTimer(activity, 0).start()
                }
            }
            return
        }
        loginService.setUseNewRealnameAuth(false)

        // Stored before the request so the callback stays reachable through the authCallback
        // property after this method returns.
        antiAddictionConfig.authCallback = authCallback

        // The dialog is closed in both succeed and failed, and realnameStatus reaches one of them
        // for every outcome, since it catches any exception.
        LoadingDialog.show(activity, "正在检测...")
        realnameStatus(userId, object : Callback {
            override fun succeed(jsonObject: JSONObject?) {
                LoadingDialog.close()
                try {
                    val authed = jsonObject!!.getBoolean("authed")
                    // forced is written into the shared config even when the user is not authed,
                    // so isForced follows the latest reply.
                    antiAddictionConfig.forced = jsonObject.getBoolean("forced")
                    val age = jsonObject.getInt("age")
                    // For obj {"authed":true,"forced":false,"age":20} the caller gets
                    // success(false, 20), userAge becomes 20 and, if enabled, a timer starts with
                    // age 20.
                    if (authed) {
                        authCallback.success(antiAddictionConfig.forced, age)
                        antiAddictionConfig.userAge = age
                        activity!!.runOnUiThread {
                            if (initService.isAntiAddictionEnable()) {
                                IceAntiAddictionTimer(activity, age).start()
                            }
                        }
                    } else {
                        // Unauthed users always reach RealnameAuthActivity with the user_id extra;
                        // with anti-addiction on, only after confirming the tips dialog.
                        if (initService.isAntiAddictionEnable()) {
                            // 提示框确认后进入实名认证页面
                            AntiAddictionTipsDialog.showDialog(activity, AntiAddictionTipsCallBack {
                                val intent = Intent(activity, RealnameAuthActivity::class.java)
                                intent.putExtra("user_id", userId)
                                activity!!.startActivity(intent)
                            })
                        } else {
                            val intent = Intent(activity, RealnameAuthActivity::class.java)
                            intent.putExtra("user_id", userId)
                            activity!!.startActivity(intent)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    authCallback.fail(initService.getJSON_EXCEPTION(), e.toString())
                }
            }

            override fun failed(code: String, msg: String) {
                LoadingDialog.close()
                authCallback.fail(code, msg)
            }
        })
    }

    /**
     * Posts game_id, game_secret and user_id as a JSON object built by Jackson, and hands the
     * parsed obj field to callback.succeed only when the status part is 200.
     */
    private fun realnameStatus(userId: String, callback: Callback) {
        val m = mapOf("game_id" to initService.getClientId(), "game_secret" to initService.getClientSecret(), "user_id" to userId)
        val content = jacksonObjectMapper().writeValueAsString(m)

        runBlocking {
            try {
                val wrapper = OkHttpWrapper()
                val restApi = baseUrl + urls.getValue(AntiAddictionServiceApi.RealNameAuthStatus.name)
                val response = wrapper.exchange(restApi, "POST", content, null)
                // 响应格式: 状态码&&JSON
                val result = response.split("&&")
                val rsp = JSONObject(result[1])
                // The obj field is itself a JSON string and is parsed before the status is read, so
                // a body without it, like a network error, ends in the catch below.
                val obj = JSONObject(rsp.getString("obj"))

                // A response "403&&{"obj":"{}"}" calls failed("403", ...), so the caller's fail
                // code is the raw status text, not an SDK error constant.
                val status = result[0]
                if (status == "200") {
                    callback.succeed(obj)
                } else {
                    callback.failed(status, "Get realnameStatus failed")
                }
            } catch (e: Exception) {
                callback.failed(errorCode(e), e.toString())
            }
        }
    }

    /**
     * Same request and status handling as realnameStatus, with an empty JSON object as body; a 200
     * reply yields a HolidayResult built from the is_legal flag.
     */
    fun holidayCheck(callback: HolidayCheckCallback) {
        runBlocking {
            try {
                val wrapper = OkHttpWrapper()
                val restApi = baseUrl + urls.getValue(AntiAddictionServiceApi.HolidayCheck.name)
                val response = wrapper.exchange(restApi, "POST", "{}", null)
                val result = response.split("&&")
                val rsp = JSONObject(result[1])
                val obj = JSONObject(rsp.getString("obj"))

                val status = result[0]
                if (status == "200") {
                    val holidayResult = HolidayResult(obj.getBoolean("is_legal"))
                    callback.success(holidayResult)
                } else {
                    callback.fail(status, "HolidayCheck failed")
                }
            } catch (e: Exception) {
                callback.fail(errorCode(e), e.toString())
            }
        }
    }

    // A reply that does not parse, or a network error.
    private fun errorCode(e: Exception) = if (e is JSONException) initService.getJSON_EXCEPTION() else initService.getUNKNOWN_ERROR()

    /**
     * These three properties delegate to the shared AntiAddictionConfig, so a change made through
     * either this service or the config object is seen by both.
     */
    var isForced: Boolean
        get() {
            return antiAddictionConfig.forced
        }
        set(forced) {
            antiAddictionConfig.forced = forced
        }

    val authCallback: RealNameAuthCallback?
        get() = antiAddictionConfig.authCallback

    var userAge: Int
        get() {
            return antiAddictionConfig.userAge
        }
        set(userAge) {
            antiAddictionConfig.userAge = userAge
        }
}
