package com.bradaria.newsdkplay.app

/**
 * Receives exceptions raised while paying; the SDK's handler also reports them to the PayCallback.
 */
interface PayExceptionHandler {
    fun handle(ex: Exception)
}
