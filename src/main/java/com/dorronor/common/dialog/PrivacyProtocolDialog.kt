package com.dorronor.common.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.dialog.HomeDialog
import com.orhanobut.hawk.Hawk

/**
 * The privacy consent of the first start: the text and the links of the user agreement and the
 * privacy policy. Agree stores Hawk "showPrivacyProtocol" = false, then calls onAgree; disagree
 * closes the activity.
 */
class PrivacyProtocolDialog(
    context: Context,
    private val content: String?,
    private val link: String?,
    private val privacyLink: String?,
    private val onAgree: () -> Unit
) : HomeDialog(context) {
    init {
        (context as? Activity)?.let { setOwnerActivity(it) }
    }

    override fun setUp() {
        setCancelable(false)
        text(R.id.tvDialogTitle, context.getString(R.string.温馨提示))
        text(R.id.tvDialogText, content)
        mapOf(R.string.home_user_agreement to link, R.string.home_privacy_policy to privacyLink).forEach { (name, url) ->
            if (!url.isNullOrEmpty()) row(context.getString(name)) {
                context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(WebViewActivity.URL, url))
            }
        }
        button(R.id.tvDialogNegative, context.getString(R.string.home_disagree)) { ownerActivity?.finish() }
        button(R.id.tvDialogPositive, context.getString(R.string.home_agree)) {
            Hawk.put("showPrivacyProtocol", false)
            onAgree()
        }
    }
}
