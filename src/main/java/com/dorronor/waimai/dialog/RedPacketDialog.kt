/*
 * Lists one row per red packet under a fixed title, with a close button.
 */
package com.dorronor.waimai.dialog

import android.content.Context
import com.dorronor.common.model.HongbaoData
import com.dorronor.waimai.R

/**
 * The red packets the user got: amount and title of each.
 */
class RedPacketDialog(context: Context, private val hongBao: HongbaoData.HongBao) : HomeDialog(context) {
    override fun setUp() {
        text(R.id.tvDialogTitle, context.getString(R.string.home_red_packet_title))
        // A null list gives no rows; each row formats the amount first, then the title, into the
        // string resource.
        hongBao.items.orEmpty().forEach { row(context.getString(R.string.home_red_packet_row, it.amount, it.title)) }
        button(R.id.tvDialogPositive, context.getString(R.string.home_close))
    }
}
