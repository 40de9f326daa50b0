/*
 * Shows a title, an intro, a QR code image and a close button, each filled from the constructor
 * values.
 */
package com.dorronor.waimai.dialog

import android.content.Context
import com.dorronor.waimai.R

/**
 * A QR code picture with its title and intro.
 */
class ImageAdDialog(context: Context, private val title: String?, private val intro: String?, private val qrcodeUrl: String?) : HomeDialog(context) {
    override fun setUp() {
        text(R.id.tvDialogTitle, title)
        text(R.id.tvDialogText, intro)
        // The image area shows even if qrcodeUrl is null.
        image(qrcodeUrl)
        button(R.id.tvDialogPositive, context.getString(R.string.home_close))
    }
}
