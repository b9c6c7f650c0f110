/*
 * Reports a guest-binding outcome as success, failure with a message, or cancellation.
 */
package com.bradaria.newsdkplay.app

interface BindGuestCallback {
    fun success(code:String?)
    fun fail(code:String?,msg:String?)
    fun cancel()
}
