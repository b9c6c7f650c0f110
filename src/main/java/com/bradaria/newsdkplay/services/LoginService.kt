/*
 * Signs users in against the login server and keeps the result in a shared LoginServiceState.
 * loginWithUI, switchAccount and bindGuestUser store the caller's callback in that state and open
 * LoginActivity. The screen then calls submit or cancel, which answer the stored callback, while
 * getNewToken answers its own callback directly. Every request blocks the calling thread until the
 * reply arrives; a thrown error goes to the ExceptionHandler, and no callback is called.
 */
package com.bradaria.newsdkplay.services

import android.app.Activity
import com.bradaria.newsdkplay.OkHttpWrapper
import com.bradaria.newsdkplay.app.BindGuestCallback
import com.bradaria.newsdkplay.app.ExceptionHandler
import com.bradaria.newsdkplay.app.GetNewTokenCallBack
import com.bradaria.newsdkplay.app.LoginCallback
import com.bradaria.sdkplay.activity.SdkActivityManager
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The login server's paths.
 */
enum class LoginServiceApi(val path: String) {
    Login("/login/account"),
    Guest("/login/guest"),
    Bind("/login/bind"),
    Token("/login/token")
}

/**
 * The signed-in user, its per-service tokens and the callbacks of the open login screen.
 */
class LoginServiceState {
    var user: UserResult? = null
    var serviceTokens = "{}"
    /**
     * Set by the new real-name check; AntiAddictionServiceNew reads it to choose which callback to
     * answer.
     */
    var useNewRealnameAuth = false
    var loginCallback: LoginCallback? = null
    /**
     * Each of these two callbacks is replaced by the next call that opens the screen.
     */
    var bindCallback: BindGuestCallback? = null
}

/**
 * Login, guest, bind and token refresh against the login server; the screen is opened through the
 * SdkActivityManager, and network errors go to the ExceptionHandler.
 */
class LoginService(
    baseUrl: String,
    urls: Map<String, String>,
    private val initService: InitService,
    private val state: LoginServiceState,
    private val exceptionHandler: ExceptionHandler,
    private val activityManager: SdkActivityManager
) : RemoteService(baseUrl, urls) {
    val isLogined: Boolean
        get() = state.user != null
    /**
     * An empty string when nobody is signed in.
     */
    val userId: String
        get() = state.user?.userId ?: ""

    /**
     * False when there is no user, as well as for a full account.
     */
    fun isTouristMode() = state.user?.tourist == true

    fun getSDKServiceTokens() = state.serviceTokens

    fun setUseNewRealnameAuth(useNew: Boolean) {
        state.useNewRealnameAuth = useNew
    }

    fun isUseNewRealnameAuth() = state.useNewRealnameAuth

    fun loginWithUI(activity: Activity, callback: LoginCallback) {
        if (!initService.isSDKInit) {
            callback.fail(initService.SDK_NOT_INIT, "SDK没有完成初始化")
            return
        }
        state.loginCallback = callback
        activityManager.startLoginActivity(activity, false)
    }

    fun switchAccount(activity: Activity, callback: LoginCallback) {
        // Cleared before the init check, so the user is signed out even if loginWithUI then fails.
        state.user = null
        loginWithUI(activity, callback)
    }

    fun bindGuestUser(activity: Activity, callback: BindGuestCallback) {
        // Also fails when no one is signed in, since isTouristMode is false then.
        if (!isTouristMode()) {
            callback.fail(initService.USER_NOT_LOGIN, "游客未登录")
            return
        }
        state.bindCallback = callback
        activityManager.startLoginActivity(activity, true)
    }

    fun getNewToken(refreshToken: String, callback: GetNewTokenCallBack) {
        // A null reply means the error already went to the ExceptionHandler, and the callback is
        // then never called.
        val rsp = post(LoginServiceApi.Token, mapOf("refresh_token" to refreshToken)) ?: return
        if (rsp.getString("code") != "0") {
            callback.fail(rsp.getString("code"), rsp.getString("message"))
            return
        }
        val body = rsp.getJSONObject("body")
        val token = TokenResult(body.getString("access_token"), body.getString("refresh_token"))
        // With no signed-in user the state stays empty, but the callback still receives the
        // tokens.
        state.user = state.user?.copy(accessToken = token.accessToken, refreshToken = token.refreshToken)
        callback.success(token)
    }

    /**
     * Sent by the login screen: a guest when account is null. Returns true when the screen may close.
     */
    fun submit(account: String?, password: String?, bind: Boolean): Boolean {
        val rsp = when {
            // Binding sends the guest's current access token along with the new account.
            bind -> post(LoginServiceApi.Bind, mapOf("access_token" to state.user!!.accessToken, "account" to account, "password" to password))
            account == null -> post(LoginServiceApi.Guest, emptyMap())
            else -> post(LoginServiceApi.Login, mapOf("account" to account, "password" to password))
        } ?: return false
        val code = rsp.getString("code")
        // On a refusal the screen stays open so the user can retry, and the callback hears each
        // failure.
        if (code != "0") {
            if (bind) state.bindCallback?.fail(code, rsp.getString("message")) else state.loginCallback?.fail(code, rsp.getString("message"))
            return false
        }
        val body = rsp.getJSONObject("body")
        val user = UserResult(body.getString("user_id"), body.getString("access_token"), body.getString("refresh_token"), body.getBoolean("tourist"))
        state.user = user
        state.serviceTokens = body.getString("service_tokens")
        // Guest logins have no account, so the stored last account is kept for the next login
        // screen.
        if (account != null) initService.localStorageService.lastAccount = account
        if (bind) state.bindCallback?.success(initService.SUCCESS) else state.loginCallback?.success(initService.SUCCESS, user)
        return true
    }

    fun cancel(bind: Boolean) {
        if (bind) state.bindCallback?.cancel() else state.loginCallback?.cancel()
    }

    // 响应格式: 状态码&&JSON; a status other than 200 becomes the code.
    private fun post(api: LoginServiceApi, content: Map<String, String?>): JSONObject? = try {
        runBlocking {
            val url = baseUrl + urls.getValue(api.name)
            val result = OkHttpWrapper().exchange(url, "POST", jacksonObjectMapper().writeValueAsString(content), null).split("&&", limit = 2)
            // For example, "500&&Bad Gateway" becomes {"code":"500","message":"Bad Gateway"}, so
            // callers only check code, with "0" meaning success.
            if (result[0] == "200") JSONObject(result[1]) else JSONObject().put("code", result[0]).put("message", result[1])
        }
    } catch (e: Exception) {
        exceptionHandler.handle(e)
        null
    }
}
