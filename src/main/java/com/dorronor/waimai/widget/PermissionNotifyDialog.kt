/*
 * Sets the title, message and two buttons, each button calling one method of the registered
 * callback.
 */
package com.dorronor.waimai.widget

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Explains a permission before it is asked: positive goes on to ask, negative does without it.
 */
class PermissionNotifyDialog(context: Context) : AlertDialog(context) {

    interface PermissionNotifyCallback {
        fun goHandSetLocation()
        fun goGetPermissions()
    }

    /**
     * While null, the buttons just close the dialog, which AlertDialog buttons do by default.
     */
    private var callback: PermissionNotifyCallback? = null

    fun setTitleText(text: String) = setTitle(text)
    fun setDescribeText(text: String) = setMessage(text)
    /**
     * setButton has no effect after show(), so button texts must be set before the dialog is
     * shown.
     */
    fun setPositiveText(text: String) = setButton(BUTTON_POSITIVE, text) { _, _ -> callback?.goGetPermissions() }
    fun setNegativeText(text: String) = setButton(BUTTON_NEGATIVE, text) { _, _ -> callback?.goHandSetLocation() }
    fun setPermissionNotifyCallback(callback: PermissionNotifyCallback) {
        this.callback = callback
    }
}
