package com.dorronor.waimai.dialog

import android.content.Context
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.common.utils.JHRoute
import com.dorronor.waimai.R

/**
 * The activity popup: its items; a tap routes the item's link and closes.
 */
class HuoDongDialog(context: Context, private val huodong: ActivityDataInfo.Huodong) : HomeDialog(context) {
    override fun setUp() {
        huodong.getItems().orEmpty().forEach {
            row(it.title, it.photo) {
                dismiss()
                JHRoute.route(it.link)
            }
        }
        button(R.id.tvDialogPositive, context.getString(R.string.home_close))
    }
}
