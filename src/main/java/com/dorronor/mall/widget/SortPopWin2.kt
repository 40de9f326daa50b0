/*
 * A popup that lists sort options as padded TextView rows in llSortItems. titles and keys are
 * parallel lists that must be set before onCreate builds the rows. A tap hands the row's title and
 * the key at the same position to the listener, which is read at tap time and so can be set after
 * creation.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.waimai.R
import com.lxj.xpopup.core.BasePopupView

/** One row per sort title; a tap hands the title and the key at its position to the listener. */
class SortPopWin2(context: Context) : BasePopupView(context) {
    private var titles = emptyList<String>()
    private var keys = emptyList<String>()
    private var listener: ((String, String) -> Unit)? = null

    fun setSortTitle(titles: List<String>) { this.titles = titles }
    fun setSortDataList(keys: List<String>) { this.keys = keys }
    fun setListener(listener: (title: String, key: String) -> Unit) { this.listener = listener }

    override fun getImplLayoutId() = R.layout.pop_mall_sort

    override fun onCreate() {
        // Rows are built only here, so titles set after creation are never shown.
        titles.forEachIndexed { i, title ->
            val row = TextView(context)
            row.setPadding(36, 36, 36, 36)
            row.text = title
            // keys[i] is read at tap time, so keys needs an entry for every title position.
            row.setOnClickListener { listener?.invoke(title, keys[i]) }
            findViewById<LinearLayout>(R.id.llSortItems).addView(row)
        }
    }
}
