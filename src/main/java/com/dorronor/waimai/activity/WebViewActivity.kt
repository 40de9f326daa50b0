/*
 * Shows a WebView in the PlainActivity frame with JavaScript on. A plain WebViewClient keeps
 * followed links inside this view, and the chrome client copies each page title into the bar. Back
 * first walks the page history, then closes the screen.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorronor.common.activity.PlainActivity
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * Shows the page of the URL extra; the title bar follows the page's title.
 */
open class WebViewActivity : PlainActivity("") {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this).also { flContent.addView(it) }
        webView.settings.javaScriptEnabled = true
        // Without a client, tapped links would leave the app for an outside browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                tvBarTitle.text = title
            }
        }
        // With no URL extra, the page stays blank.
        intent.getStringExtra(URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        // The screen closes only once there is no earlier page.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        const val URL = "url"
    }
}
