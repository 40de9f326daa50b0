package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** Holds the event MinatoAdapter posts when it changes the cart on this screen. */
class ShopDetailActivity : AppCompatActivity() {
    companion object {
        const val REFRESH_COMMODITY = "shop_detail_refresh_commodity"
    }
}
