// Stand-in for XPopup's BasePopupView (not served); XPopup shows it in a PopupWindow.
package com.lxj.xpopup.core

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.PopupWindow

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    internal var popupWindow: PopupWindow? = null
    private var created = false

    protected abstract fun getImplLayoutId(): Int

    /** Called once, at the first show, after the layout was inflated. */
    protected open fun onCreate() {}

    internal fun create() {
        if (created) return
        created = true
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
        onCreate()
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
