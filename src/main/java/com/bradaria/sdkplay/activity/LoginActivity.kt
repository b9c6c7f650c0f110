/*
 * The login screen for LoginService: account and password fields, a submit button and, unless
 * binding, a guest button. Every button hands the work to LoginService.submit, which answers the
 * stored callback, and the screen closes only when submit returns true.
 */
package com.bradaria.sdkplay.activity

import android.os.Bundle
import android.text.InputType
import com.bradaria.newsdkplay.activity.BaseActivity
import com.bradaria.newsdkplay.app.SDKServicesManager

/**
 * The login screen: account and password, or guest; with the extra "bind" it binds the guest.
 */
class LoginActivity : BaseActivity() {
    private val loginService = SDKServicesManager.getInstance().loginService()
    private var bind = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = intent.getBooleanExtra("bind", false)
        val account = field("账号")
        // Prefilled with the last account for a login; binding passes no account, so the field is
        // empty.
        account.setText(intent.getStringExtra("account"))
        val password = field("密码")
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        button(if (bind) "绑定" else "登录") {
            if (account.text.isEmpty() || password.text.isEmpty()) {
                toast("请输入账号和密码")
            } else if (loginService.submit(account.text.toString(), password.text.toString(), bind)) {
                finish()
            }
        }
        if (!bind) button("游客登录") { if (loginService.submit(null, null, false)) finish() }
    }

    override fun onBackPressed() {
        // Back answers the pending callback with cancel before the screen closes.
        loginService.cancel(bind)
        super.onBackPressed()
    }
}
