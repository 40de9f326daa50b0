package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView that tells every added scroll listener (the home fragment and the modules that
 * need the scroll) instead of just one.
 */
class HomeNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private val scrollListeners = ArrayList<NestedScrollView.OnScrollChangeListener>()

    init {
        setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            scrollListeners.toList().forEach { it.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY) }
        })
    }

    fun addOnScrollChangeListener(listener: NestedScrollView.OnScrollChangeListener) {
        scrollListeners.add(listener)
    }

    fun removeOnScrollChangeListener(listener: NestedScrollView.OnScrollChangeListener) {
        scrollListeners.remove(listener)
    }
}
