/*
 * Collects a name and ID number for AntiAddictionServiceNew.submitRealName. On success that call
 * finishes this screen itself; otherwise it returns a message, which is shown as a toast.
 */
package com.bradaria.sdkplay.activity

import android.os.Bundle
import com.bradaria.newsdkplay.activity.BaseActivity
import com.bradaria.newsdkplay.app.SDKServicesManager

/**
 * The real-name screen for the user of the extra "user_id": name and ID number.
 */
class RealnameAuthActivity : BaseActivity() {
    private val service = SDKServicesManager.getInstance().antiAddictionServiceNew()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = field("姓名")
        val idNumber = field("身份证号")
        button("提交") {
            if (name.text.isEmpty() || idNumber.text.isEmpty()) {
                toast("请输入姓名和身份证号")
            } else {
                service.submitRealName(this, intent.getStringExtra("user_id")!!, name.text.toString(), idNumber.text.toString())?.let { toast(it) }
            }
        }
    }

    override fun onBackPressed() {
        // A forced check keeps the user on this screen; otherwise back cancels the pending check,
        // new or old, and closes it.
        if (service.isForced()) {
            toast("请先完成实名认证")
        } else {
            service.cancel()
            super.onBackPressed()
        }
    }
}
