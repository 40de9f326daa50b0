/*
 * A WebViewActivity subclass. buildIntent puts the page address into the extra named by the
 * inherited URL constant and starts this class.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import com.dorronor.waimai.activity.WebViewActivity

/**
 * The mall's web page screen.
 */
class WebActivity : WebViewActivity() {
    companion object {
        fun buildIntent(context: Context, url: String): Intent =
            Intent(context, WebActivity::class.java).putExtra(URL, url)
    }
}
