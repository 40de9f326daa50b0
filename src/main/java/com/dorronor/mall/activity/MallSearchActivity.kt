/*
 * A PlainActivity titled 商城搜索; buildIntent returns the explicit Intent that opens it.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import com.dorronor.common.activity.PlainActivity

class MallSearchActivity : PlainActivity("商城搜索") {
    companion object {
        fun buildIntent(context: Context) = Intent(context, MallSearchActivity::class.java)
    }
}
