/*
 * Inflates the login form into the plain screen's flContent and wires the button to login. login
 * checks that both fields are filled, then posts mobile and passwd as JSON to
 * client/passport/login. On success it stores the token, posts a "loginSuccess" MessageEvent and
 * finishes; on failure it shows the exception message as a toast.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import com.dorronor.common.activity.PlainActivity
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MessageEvent
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_plain.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Logs in with mobile and password; the token is stored and "loginSuccess" posted.
 */
class LoginActivity : PlainActivity("登录") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_login, flContent)
        btLogin.setOnClickListener { login() }
    }

    private fun login() {
        // The mobile number is trimmed, but the password is sent exactly as typed, spaces
        // included.
        val mobile = etMobile.text.toString().trim()
        val passwd = etPassword.text.toString()
        // An empty field stops the login here, before any request is made.
        if (mobile.isEmpty() || passwd.isEmpty()) {
            ToastUtil.show(getString(R.string.请输入手机号和密码))
            return
        }
        // Builds the body {"mobile":…, "passwd":…} with org.json.
        val json = JSONObject().put("mobile", mobile).put("passwd", passwd).toString()
        HttpUtils.postUrlWithBaseResponse(this, "client/passport/login", json, false,
            object : OnRequestSuccess<BaseResponse<JsonObject>>() {
                override fun onSuccess(url: String, data: BaseResponse<JsonObject>) {
                    // The token is stored before the event is posted, so subscribers to
                    // "loginSuccess" already find it saved.
                    Auth.setToken(data.data.get("token").asString)
                    EventBus.getDefault().post(MessageEvent("loginSuccess"))
                    // The screen closes only on success; on failure it stays open for another try.
                    finish()
                }

                override fun onFailure(e: Exception) {
                    ToastUtil.show(e.message)
                }
            })
    }
}
