package com.bradaria.newsdkplay.app

import com.bradaria.newsdkplay.services.PayResult

/**
 * Exactly one of success or fail tells how a payment ended.
 */
interface PayCallback {
    fun success(code: String?, msg: String?, payResult: PayResult)
    fun fail(code: String?, msg: String?)
}
