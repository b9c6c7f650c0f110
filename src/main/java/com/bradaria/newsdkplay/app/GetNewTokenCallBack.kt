/*
 * Delivers a token refresh result as a TokenResult, or a failure code and message.
 */
package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.TokenResult

interface GetNewTokenCallBack {
    fun success(tokenResult:TokenResult)
    fun fail(code:String,msg:String)
}
