/*
 * Reports a login outcome as success with code and user data, failure, or cancellation.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.UserResult

interface LoginCallback {
    fun success(code: String?, userResult: UserResult)
    fun fail(code:String?,msg:String?)
    fun cancel()
}
