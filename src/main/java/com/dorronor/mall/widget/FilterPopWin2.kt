/*
 * A popup with three filter groups, each a GridLayout of tappable TextViews built in onCreate from
 * that group's titles. The setters must run before the popup is created, because onCreate reads
 * titles and values only then. picked holds one value per group, and setSelectedCate can preset
 * the category. mark recolours a group after each tap so only options whose value equals the pick
 * are highlighted.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.graphics.Color
import android.widget.GridLayout
import android.widget.TextView
import com.dorronor.waimai.R
import com.lxj.xpopup.core.BasePopupView

/**
 * Three filter groups (category, type, booking), at most one pick each; tapping the pick unpicks it.
 * Confirm hands the picked values to the listener, "" for a group without a pick.
 */
class FilterPopWin2(context: Context) : BasePopupView(context) {
    /**
     * Index 0 is category, 1 is type and 2 is booking. titles[g][i] is the label for values[g][i],
     * so each values list needs an entry for every title, because taps and mark index it by title
     * position.
     */
    private val titles = Array(3) { emptyList<String>() }
    private val values = Array(3) { emptyList<String>() }
    /**
     * "" means no pick in that group.
     */
    private val picked = arrayOf("", "", "")
    private var listener: ((String, String, String) -> Unit)? = null

    /**
     * These only swap list references; options already built in onCreate do not change afterwards.
     */
    fun setFilterCateTitle(list: List<String>) { titles[0] = list }
    fun setFilterCateData(list: List<String>) { values[0] = list }
    fun setSelectedCate(cateId: String) { picked[0] = cateId }
    fun setFilterTypeTitle(list: List<String>) { titles[1] = list }
    fun setFilterTypeData(list: List<String>) { values[1] = list }
    fun setFilterYuyueTitle(list: List<String>) { titles[2] = list }
    fun setFilterYuyueData(list: List<String>) { values[2] = list }
    fun setListener(listener: (cate: String, type: String, yuyue: String) -> Unit) { this.listener = listener }

    override fun getImplLayoutId() = R.layout.pop_mall_filter

    override fun onCreate() {
        // The group index follows the order of the three grid ids, which matches the positions in
        // the arrays.
        listOf(R.id.glFilterCate, R.id.glFilterType, R.id.glFilterYuyue).forEachIndexed { group, id ->
            val grid = findViewById<GridLayout>(id)
            titles[group].forEachIndexed { i, title ->
                val option = TextView(context)
                // The padding is given in pixels, not dp.
                option.setPadding(30, 30, 30, 30)
                option.text = title
                option.setOnClickListener {
                    // A tap toggles the option. For example, with picked "2", tapping the option
                    // whose value is "2" clears the pick to "", and tapping value "3" picks "3".
                    picked[group] = if (picked[group] == values[group][i]) "" else values[group][i]
                    // The whole group is recoloured, so the previous pick loses its highlight.
                    mark(grid, group)
                }
                grid.addView(option)
            }
            // The first colouring shows any preset pick, such as the category from
            // setSelectedCate.
            mark(grid, group)
        }
        // Confirm passes the three picks in group order, category then type then booking.
        findViewById<TextView>(R.id.tvFilterConfirm).setOnClickListener { listener?.invoke(picked[0], picked[1], picked[2]) }
    }

    private fun mark(grid: GridLayout, group: Int) {
        for (i in 0 until grid.childCount) {
            // Options are compared by value, so two options sharing a value light up together, and
            // a preset value matching no option lights up none.
            val on = values[group][i] == picked[group]
            (grid.getChildAt(i) as TextView).setTextColor(if (on) Color.parseColor("#FF4D5B") else Color.GRAY)
        }
    }
}
