package com.dorronor.waimai.activity

import androidx.appcompat.app.AppCompatActivity

/** Holds the event MinatoAdapter posts when it changes the cart on this screen. */
class InStoreSearchActivity : AppCompatActivity() {
    companion object {
        const val REFRESH_GOODS = "in_store_search_refresh_goods"
    }
}
