/*
 * Reports a real-name check outcome as an enable flag with an age, a failure, or a cancellation.
 */
package com.bradaria.newsdkplay.app

interface RealNameAuthCallback {
    fun success(enable:Boolean,age:Int)
    fun fail(code:String?,msg:String?)
    fun cancel()
}
