/*
 * Creates each remote service on its host from InitService and hands it a map from its Api enum's
 * names to their paths, which every post looks up with getValue. Hosts are read at build time, so
 * a later init does not move a service already built.
 */
package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.ExceptionHandler
import com.bradaria.sdkplay.activity.SdkActivityManager

/**
 * Builds each service on its host from InitService, with the paths of its Api enum.
 */
class RemoteServiceBuilder {
    fun buildLoginService(initService: InitService, state: LoginServiceState, exceptionHandler: ExceptionHandler, activityManager: SdkActivityManager) =
        LoginService(initService.loginHost, LoginServiceApi.values().associate { it.name to it.path }, initService, state, exceptionHandler, activityManager)

    /**
     * The old and new anti-addiction services share one host and one path map.
     */
    fun buildAntiAddictionService(config: AntiAddictionConfig, initService: InitService, loginService: LoginService) =
        AntiAddictionService(initService.antiAddictionHost, antiAddictionUrls(), config, initService, loginService)

    fun buildAntiAddictionServiceNew(config: AntiAddictionNewConfig, initService: InitService, loginService: LoginService) =
        AntiAddictionServiceNew(initService.antiAddictionHost, antiAddictionUrls(), config, initService, loginService)

    fun buildPayServiceNew(config: PayConfigNew, initService: InitService, loginService: LoginService) =
        PayServiceNew(initService.payHost, PayServiceApiNew.values().associate { it.name to it.path }, config, initService, loginService)

    /**
     * TapTapService gets no host and no paths.
     */
    fun buildTapTapService(initService: InitService, loginService: LoginService, exceptionHandler: ExceptionHandler) =
        TapTapService(initService, loginService, exceptionHandler)

    private fun antiAddictionUrls() = AntiAddictionServiceApi.values().associate { it.name to it.path }
}
