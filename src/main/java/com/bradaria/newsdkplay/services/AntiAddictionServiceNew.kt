/*
 * Runs the new real-name check against the anti-addiction server and backs RealnameAuthActivity.
 * checkRealNameAuth sets the login state's new-auth flag and keeps its callback in config.
 * submitRealName, isForced and cancel read that flag to answer either this callback or the older
 * AntiAddictionService's authCallback. Once an age is confirmed, the play-time timer starts if
 * anti-addiction is enabled. Each server call blocks the calling thread until the reply arrives.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import android.content.Intent
import com.bradaria.antiaddiction.open.IceAntiAddictionTimer
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.NewRealNameAuthCallback
import com.bradaria.newsdkplay.app.SDKServicesManager
import com.bradaria.sdkplay.activity.RealnameAuthActivity
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.IOException

/**
 * Whether the server forces the real-name screen, and the new check's callback.
 */
data class AntiAddictionNewConfig(var forced: Boolean, var callback: NewRealNameAuthCallback?)

/**
 * The new real-name check, and the real-name screen's submit, which answers whichever check opened it.
 */
class AntiAddictionServiceNew(baseUrl: String, urls: Map<String, String>, val config: AntiAddictionNewConfig, val initService: InitService, private val loginService: LoginService) : RemoteService(baseUrl, urls) {
    /**
     * Tourists pass at once with age 0, with no server call and no timer; everyone else is
     * answered now or after the real-name screen.
     */
    fun checkRealNameAuth(activity: Activity, userId: String, callback: NewRealNameAuthCallback) {
        if (!initService.isSDKInit) {
            callback.fail(initService.SDK_NOT_INIT, "SDK没有完成初始化")
            return
        }
        if (loginService.isTouristMode()) {
            callback.success(0)
            return
        }
        // Set before the request so that the screen's submit, back button and forced rule all
        // route to this check.
        loginService.setUseNewRealnameAuth(true)
        config.callback = callback
        // On a network error the status is UNKNOWN_ERROR, "1000", so the check fails with that
        // code.
        val (status, rsp) = post(AntiAddictionServiceApi.RealNameAuthStatus, mapOf("user_id" to userId))
        if (status != "200") {
            callback.fail(status, "Get realnameStatus failed")
            return
        }
        // obj arrives as a JSON string inside the JSON, so it is parsed a second time.
        val obj = JSONObject(rsp.getString("obj"))
        // Stored before the branch so that RealnameAuthActivity's back button knows whether it may
        // leave.
        config.forced = obj.getBoolean("forced")
        if (obj.getBoolean("authed")) {
            callback.success(obj.getInt("age"))
            startTimer(activity, obj.getInt("age"))
        } else {
            activity.startActivity(Intent(activity, RealnameAuthActivity::class.java).putExtra("user_id", userId))
        }
    }

    /**
     * Returns the server's message on a refusal; on success answers the check and closes the screen.
     */
    fun submitRealName(activity: Activity, userId: String, name: String, idNumber: String): String? {
        val (status, rsp) = post(AntiAddictionServiceApi.RealNameAuth, mapOf("user_id" to userId, "name" to name, "id_number" to idNumber))
        // A refusal such as {"message":"..."} returns that text for a toast; without a message the
        // status, such as "403", is returned instead.
        if (status != "200") return rsp.optString("message", status)
        val age = JSONObject(rsp.getString("obj")).getInt("age")
        val service = antiAddictionService()
        service.userAge = age
        if (loginService.isUseNewRealnameAuth()) config.callback?.success(age) else service.authCallback?.success(service.isForced, age)
        startTimer(activity, age)
        activity.finish()
        return null
    }

    fun isForced() = if (loginService.isUseNewRealnameAuth()) config.forced else antiAddictionService().isForced

    fun cancel() {
        if (loginService.isUseNewRealnameAuth()) config.callback?.cancel() else antiAddictionService().authCallback?.cancel()
    }

    private fun antiAddictionService() = SDKServicesManager.getInstance().antiAddictionService()

    /**
     * IceAntiAddictionTimer ignores ages of 18 and up. For a minor at 20:30 Beijing time it waits
     * min(90, 90) = 90 minutes; at 21:00 it waits min(90, 60) = 60.
     */
    private fun startTimer(activity: Activity, age: Int) {
        if (initService.isAntiAddictionEnable()) IceAntiAddictionTimer(activity, age).start()
    }

    // 响应格式: 状态码&&JSON; a network error answers as an unknown error with its text as message.
    private fun post(api: AntiAddictionServiceApi, fields: Map<String, String>) = try {
        runBlocking {
            // game_id and game_secret are added last, so they win over any fields with the same
            // names.
            val content = jacksonObjectMapper().writeValueAsString(fields + mapOf("game_id" to initService.clientId, "game_secret" to initService.clientSecret))
            // limit = 2 keeps any "&&" inside the body in the JSON part.
            val result = OkHttpWrapper().exchange(baseUrl + urls.getValue(api.name), "POST", content, null).split("&&", limit = 2)
            result[0] to JSONObject(result[1])
        }
    } catch (e: IOException) {
        initService.UNKNOWN_ERROR to JSONObject().put("message", e.toString())
    }
}
