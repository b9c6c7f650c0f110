/*
 * The SDK's dialogs. None can be dismissed with back or an outside tap, so the privacy and tips
 * dialogs end only through their buttons and callbacks. LoadingDialog keeps the dialog it shows in
 * a field so that a later close can dismiss it.
 */
package com.bradaria.sdkplay.view

import android.app.Activity
import android.app.AlertDialog
import com.bradaria.newsdkplay.app.AntiAddictionTipsCallBack
import com.bradaria.newsdkplay.app.FirstPrivacyPolicyCallBack

/**
 * The privacy policy, to agree to or refuse.
 */
object FirstPrivacyPolicyDialog {
    fun showDialog(activity: Activity, callBack: FirstPrivacyPolicyCallBack) {
        AlertDialog.Builder(activity).setTitle("隐私政策").setMessage("请阅读并同意隐私政策后使用本游戏。").setCancelable(false)
            .setPositiveButton("同意") { _, _ -> callBack.agree() }
            .setNegativeButton("拒绝") { _, _ -> callBack.disagree() }.show()
    }
}

/**
 * Tells that real-name registration is required; confirming calls the callback.
 */
object AntiAddictionTipsDialog {
    fun showDialog(activity: Activity?, callBack: AntiAddictionTipsCallBack) {
        AlertDialog.Builder(activity).setMessage("根据国家规定，游戏用户需进行实名认证。").setCancelable(false)
            .setPositiveButton("确定") { _, _ -> callBack.confirm() }.show()
    }
}

/**
 * One loading dialog at a time.
 */
object LoadingDialog {
    private var dialog: AlertDialog? = null

    fun show(activity: Activity?, msg: String) {
        // Dismisses any earlier dialog first, so showing twice leaves only one on screen.
        close()
        dialog = AlertDialog.Builder(activity).setMessage(msg).setCancelable(false).show()
    }

    fun close() {
        // Calling close with nothing shown does nothing.
        dialog?.dismiss()
        dialog = null
    }
}
