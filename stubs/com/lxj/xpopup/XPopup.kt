// Stand-in for XPopup (not served): a BasePopupView below an anchor in a PopupWindow (root's width,
// wrap height, a touch outside dismisses it).
package com.lxj.xpopup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.lxj.xpopup.core.BasePopupView
import java.util.WeakHashMap

class XPopup private constructor(private val context: Context) {
    private var popupView: BasePopupView? = null
    private var anchor: View? = null

    fun asCustom(popupView: BasePopupView) = apply { this.popupView = popupView }

    fun atView(anchor: View) = apply { this.anchor = anchor }

    fun show() {
        val view = popupView ?: return
        val anchor = anchor ?: return
        dismiss()
        view.create()
        val window = PopupWindow(view, anchor.rootView.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable())
        window.setOnDismissListener {
            view.popupWindow = null
            if (shown[context] === view) shown.remove(context)
        }
        view.popupWindow = window
        shown[context] = view
        window.showAsDropDown(anchor)
    }

    fun dismiss() { shown[context]?.dismiss() }

    companion object {
        private val shown = WeakHashMap<Context, BasePopupView>()

        @JvmStatic
        fun get(context: Context) = XPopup(context)
    }
}
