package com.dorronor.common.utils

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard: a zero-wide, full-height popup over the activity resizes with the
 * keyboard (it does even when the activity's own window is not resized), and the keyboard's height
 * is the screen height less the bottom of the popup's visible frame. The observer hears each change.
 */
class KeyboardHeightProvider(private val activity: Activity) {
    interface KeyboardHeightObserver {
        fun onKeyboardHeightChanged(height: Int, orientation: Int)
    }

    private var observer: KeyboardHeightObserver? = null
    private var lastHeight = 0
    private val view = View(activity)
    private val popup = PopupWindow(view, 0, WindowManager.LayoutParams.MATCH_PARENT).apply {
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        setBackgroundDrawable(ColorDrawable(0))
    }
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val height = (activity.resources.displayMetrics.heightPixels - rect.bottom).coerceAtLeast(0)
        if (height != lastHeight) {
            lastHeight = height
            observer?.onKeyboardHeightChanged(height, activity.resources.configuration.orientation)
        }
    }

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    /** Shows the measuring popup once the activity's window is attached; later calls do nothing. */
    fun start() {
        val parent = activity.window.decorView
        if (!popup.isShowing && parent.windowToken != null) {
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        observer = null
        popup.dismiss()
    }
}
