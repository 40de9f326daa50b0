package com.dorronor.waimai.activity

import android.os.Bundle
import android.widget.TextView
import com.dorronor.common.activity.PlainActivity
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * The member's balance; the 提现 (withdraw) entry shows only when the "allow_tixian" extra is "1".
 */
class WaimaiBalanceActivity : PlainActivity("我的余额") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if ("1" == intent.getStringExtra("allow_tixian"))
            flContent.addView(TextView(this).apply { text = "提现"; setPadding(40, 40, 40, 40) })
    }
}
