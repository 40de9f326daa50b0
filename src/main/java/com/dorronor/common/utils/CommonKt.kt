package com.dorronor.common.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue

fun dp2px(dp: Number, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

fun getStatusBarHeight(activity: Activity): Int {
    val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
}

fun callPhone(context: Context, phone: String?) {
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

/**
 * Starts the libraries that wait for the user's consent to the privacy policy.
 */
fun initThirdLibrary(context: Context) {
    com.blankj.utilcode.util.Utils.init(context.applicationContext as Application)
}
