package com.bradaria.newsdkplay.services

import com.bradaria.newsdkplay.app.ExceptionHandler

/**
 * The TapTap service: only built, with what the builder passes; it has no server of its own yet.
 */
class TapTapService(val initService: InitService, val loginService: LoginService, val exceptionHandler: ExceptionHandler) : RemoteService("", emptyMap())
