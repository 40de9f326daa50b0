/*
 * Shows a dialog pinned to the top of the screen, nearly full width, displaying the title and
 * describe strings passed to the constructor.
 */
package com.dorronor.waimai.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.dorronor.common.utils.dp2px
import com.dorronor.waimai.R

/**
 * Dialog shown at the top of the screen explaining why a permission is requested.
 */
class PermissionHintDialog(
    context: Context,
    val title: String,
    val describe: String
) : Dialog(context, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_hint)
        window?.attributes?.let {
            it.gravity = Gravity.TOP
            // Leaves a 12dp margin on each side; if dp2px gives 36 on a 1080px-wide screen, width
            // is 1080 - 72 = 1008.
            it.width = context.resources.displayMetrics.widthPixels - dp2px(12, context).toInt() * 2
            // Reassigning the attributes makes the window apply the new gravity and width.
            window!!.attributes = it
        }

        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvDescribe).text = describe
    }
}
