// Stand-in for Alipay's PayTask (a billing service that no registry serves): nothing is paid.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity?) {
    companion object {
        /** "6001": the player left without paying. Only a test's own call sets another answer. */
        @JvmStatic
        var resultStatus = "6001"
    }

    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> = mapOf("resultStatus" to resultStatus)
}
