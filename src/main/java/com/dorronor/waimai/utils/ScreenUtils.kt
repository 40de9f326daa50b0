/*
 * Short helpers for the status bar height and the display metrics.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import com.dorronor.common.utils.getStatusBarHeight

object ScreenUtils {
    fun getStatusBarSize(activity: Activity) = getStatusBarHeight(activity)

    /**
     * A null context falls back to the system Resources, whose metrics describe the whole display,
     * not the app's configuration.
     */
    fun getScreenSize(context: Context?): DisplayMetrics = (context?.resources ?: Resources.getSystem()).displayMetrics
}
