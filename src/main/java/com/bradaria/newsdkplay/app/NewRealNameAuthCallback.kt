/*
 * Reports the newer real-name check outcome as an age, a failure, or a cancellation.
 */
package com.bradaria.newsdkplay.app

interface NewRealNameAuthCallback {
    fun success(age:Int)
    fun fail(code:String?,msg:String?)
    fun cancel()
}
