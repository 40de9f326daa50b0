package com.dorronor.waimai.fragment

import androidx.fragment.app.Fragment

/** Holds the event a cart change posts so the home cart badge follows. */
class WaiMai_HomeFragment : Fragment() {
    companion object {
        const val REFRESH_SHOPITEM = "refresh_shopitem"
    }
}
