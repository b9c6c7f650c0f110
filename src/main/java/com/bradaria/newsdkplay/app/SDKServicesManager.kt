/*
 * Singleton that implements SimbaSdkAPI by building the SDK's login, pay, anti-addiction and
 * TapTap services and forwarding public calls to them. init must run first: it creates
 * LocalStorageService, runs InitService with the hosts from the optional config, and then
 * initServices builds the remaining services through RemoteServiceBuilder. The service fields are
 * lateinit, so a forwarded call made before init throws UninitializedPropertyAccessException. Two
 * exception handlers are built here. The general one is handed to the login and TapTap services.
 * The pay one, used by payV2, also fails the pending PayCallback and closes PayActivity.
 */
package com.bradaria.newsdkplay.app

import android.app.Activity
import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.bradaria.newsdkplay.activity.ActivityCollector
import com.bradaria.newsdkplay.activity.PayActivity
import com.bradaria.newsdkplay.info.PayInfoNew
import com.bradaria.newsdkplay.services.AntiAddictionService
import com.bradaria.newsdkplay.services.AntiAddictionServiceNew
import com.bradaria.newsdkplay.services.InitService
import com.bradaria.newsdkplay.services.LocalStorageService
import com.bradaria.newsdkplay.services.LoginService
import com.bradaria.newsdkplay.services.PayServiceNew
import com.bradaria.newsdkplay.services.RemoteServiceBuilder
import com.bradaria.newsdkplay.services.TapTapService
import com.bradaria.sdkplay.activity.SdkActivityManager
import com.bradaria.sdkplay.activity.SdkActivityManagerProxy
import com.bradaria.sdkplay.view.FirstPrivacyPolicyDialog
import com.bradaria.sdkplay.view.LoadingDialog
import kotlin.jvm.JvmStatic

/**
 * The private constructor and the companion instance make this the only SDKServicesManager, so all
 * the state below lives on that one object.
 */
class SDKServicesManager private constructor():SimbaSdkAPI {

    companion object{
        @JvmStatic
        private val instance= SDKServicesManager()
        @JvmStatic
        fun getInstance()= instance
    }

    //核心逻辑 各大功能模块实现层
    private lateinit var payServiceNew: PayServiceNew
    /**
     * Replaced on every init call; the exception handlers read the current activity and the error
     * codes from it.
     */
    private lateinit var initService: InitService

    private lateinit var remoteServiceBuilder:RemoteServiceBuilder
    private lateinit var antiAddictionService: AntiAddictionService
    private lateinit var antiAddictionServiceNew: AntiAddictionServiceNew
    private lateinit var loginService:LoginService

    private lateinit var taptapService:TapTapService

    private lateinit var exceptionHandler:ExceptionHandler
    /**
     * Built inside initServices; payV2 relies on it to catch errors, so payV2 cannot run before
     * init.
     */
    private lateinit var payExceptionHandler:PayExceptionHandler
    //本地服务模块
    private lateinit var localStorageService:LocalStorageService
    private lateinit var activityManager: SdkActivityManager


    //接口对实现层调用

    //显示隐私政策弹窗
    override fun showPrivacyPolicyDialog(currentActivity: Activity,firstPrivacyPolicyCallBack: FirstPrivacyPolicyCallBack) {
        // Reads no lateinit field, so this is the one API call that works before init.
        FirstPrivacyPolicyDialog.showDialog(currentActivity,firstPrivacyPolicyCallBack)
    }
    //sdk 初始化
    override fun init(currentActivity: Activity, config: SimbaSdkConfig?) {
        // Local storage must exist first, because the stored SDK config and every service config
        // below are read from it.
        localStorageService= LocalStorageService(currentActivity)
        var sdkConfig = localStorageService.getSDKConfig()
        //全局初始化参数
        var loginHost:String?=null
        var payHost:String?=null
        var antiAddictionHost:String?=null
        // With a null config, all three hosts and antiAddictionEnable reach InitService.init as
        // null.
        if (null != config){
            loginHost= config.sdkLoginHost
            payHost=config.sdkPayHost
            antiAddictionHost = config.sdkAntiAddictionHost
        }
        initService = InitService(sdkConfig,localStorageService)
        initService.init(currentActivity,loginHost,payHost,antiAddictionHost,config?.antiAddictionEnable)
        // instance is this same object; calling init again rebuilds and replaces every service.
        instance.initServices()
    }
    //使用本地时间
    override fun useLocalTime(useLocalTime: Boolean) {
        initService().setUseLocalTime(useLocalTime)
    }

    override fun login(currentActivity: Activity, callback: LoginCallback?) {
        // callback!! throws NullPointerException on a null callback before the service is reached;
        // the other forwarding methods behave the same way, except payV2.
        loginService().loginWithUI(currentActivity, callback!!)
    }

    override fun switchAccount(currentActivity: Activity, callback: LoginCallback?) {
        loginService().switchAccount(currentActivity,callback!!)
    }

    override fun bindGuestUser(currentActivity: Activity, callback: BindGuestCallback?) {
        loginService().bindGuestUser(currentActivity, callback!!)
    }

    @Throws(JsonProcessingException::class, InterruptedException::class)
    override fun getNewToken(refreshToken: String, callback: GetNewTokenCallBack?) {
        loginService().getNewToken(refreshToken, callback!!)
    }

    override fun payV2(currentActivity: Activity, payInfo: PayInfoNew, callback: PayCallback?) {
        try {
            // Any exception thrown synchronously, including the NullPointerException from a null
            // callback, goes to payExceptionHandler instead of the caller.
            payServiceNew().payV2(currentActivity, payInfo, callback!!)
        } catch (e: Exception) {
            payExceptionHandler.handle(e)
        }
    }

    @Throws(JsonProcessingException::class, InterruptedException::class)
    override fun realNameAuth(currentActivity: Activity, userId: String, callback: RealNameAuthCallback?) {
        antiAddictionService().realNameAuth(currentActivity, userId, callback!!)
    }

    @Throws(InterruptedException::class)
    override fun holidayCheck(callback: HolidayCheckCallback?) {
        antiAddictionService().holidayCheck(callback!!)
    }

    override fun newRealNameAuth(
        currentActivity: Activity,
        userId: String,
        newRealNameAuthCallback: NewRealNameAuthCallback?
    ) {
        antiAddictionServiceNew().checkRealNameAuth(currentActivity, userId, newRealNameAuthCallback!!)
    }
    //内部实现

    //初始化各大模块
    private fun initServices() {
        // Built before loginService, which takes it as a constructor argument.
        activityManager = SdkActivityManagerProxy(localStorageService)
        // The login state is read once for each init and is fixed into the login service built
        // below.
        var loginServiceState = localStorageService.getLoginServiceState()
        remoteServiceBuilder = RemoteServiceBuilder()
        //异常处理
        exceptionHandler = object :ExceptionHandler{
            override fun handle(ex: Exception) {
                initService.getActivity()!!.runOnUiThread {
                    LoadingDialog.close()
                    var code = initService.getUNKNOWN_ERROR() //默认未知异常
                    var msg = ex.toString()
                    // The class is matched on the toString text. For example,
                    // "java.net.UnknownHostException: host" takes the network branch, and the
                    // network check wins if both names appear. Any other exception keeps the
                    // unknown code and its raw text.
                    if (ex.toString().contains("java.net.UnknownHostException")){ //网络异常
                        code = initService.getUNKNOWN_HOST_EXCEPTION()
                        msg="网络连接不可用"
                    }else{
                        if (ex.toString().contains("org.json.JSONException")){
                            code = initService.getJSON_EXCEPTION()
                            msg="解析错误"
                        }
                    }
                    // The code is used as the log tag; this handler notifies no callback.
                    Log.w(code,msg)
                }
            }
        }
        //各大功能模块
        loginService = remoteServiceBuilder.buildLoginService(initService,loginServiceState,exceptionHandler(),activityManager)
        //防沉迷V1
        antiAddictionService = remoteServiceBuilder.buildAntiAddictionService(localStorageService.getAntiAddictionConfig(), initService, loginService)
        //防沉迷new
        antiAddictionServiceNew = remoteServiceBuilder.buildAntiAddictionServiceNew(localStorageService.getAntiAddictionNewConfig(), initService, loginService)
        //支付异常
        payExceptionHandler=object :PayExceptionHandler{
            override fun handle(ex: Exception) {
                initService.getActivity()!!.runOnUiThread {
                    LoadingDialog.close()
                    var code = initService.getUNKNOWN_ERROR() //默认未知异常
                    var msg = ex.toString()
                    if (ex.toString().contains("java.net.UnknownHostException")){ //网络异常
                        code = initService.getUNKNOWN_HOST_EXCEPTION()
                        msg="网络连接不可用"
                    }else{
                        if (ex.toString().contains("org.json.JSONException")){
                            code = initService.getJSON_EXCEPTION()
                            msg="解析错误"
                        }
                    }
                    Log.w(code,msg)
                    // Only the callback currently held by payServiceNew is failed; when it holds
                    // none, the handler only logs and closes the activity.
                    var callback = payServiceNew.getPayCallback()
                    if (null != callback){
                        callback.fail(code,msg)
                    }
                    // PayActivity is finished whether or not a callback existed, so the user is
                    // not left on the pay screen.
                    ActivityCollector.finishOneActivity(PayActivity::class.java.name)
                }
            }
        }
        //支付
        payServiceNew = remoteServiceBuilder.buildPayServiceNew(localStorageService.getPayConfigNew(), initService, loginService)
        //taptap
        taptapService = remoteServiceBuilder.buildTapTapService(initService,loginService,exceptionHandler())


    }


    //暴露获取各大服务模块api
    fun initService():InitService{
        // These accessors let other SDK classes reach the shared services; each one throws
        // UninitializedPropertyAccessException until init has run.
        return initService
    }
    fun loginService():LoginService{
        return loginService
    }
    fun payServiceNew():PayServiceNew{
        return payServiceNew
    }

    fun antiAddictionService():AntiAddictionService{
        return antiAddictionService
    }
    fun antiAddictionServiceNew():AntiAddictionServiceNew{
        return antiAddictionServiceNew
    }

    /**
     * 通用异常处理
     */
    fun exceptionHandler():ExceptionHandler{
        return exceptionHandler
    }
    /**
     * 支付异常处理
     */
    fun payExceptionHandler():PayExceptionHandler{
        // Returns the handler that fails the pending pay callback, unlike exceptionHandler, which
        // only logs.
        return payExceptionHandler
    }

    /**
     * taptap 服务
     */
    fun taptapService():TapTapService{
        return taptapService
    }
}
