/*
 * Takes NestedScrollView's single scroll listener slot and forwards each scroll to a list of
 * listeners.
 */
package com.dorronor.waimai.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** A NestedScrollView that tells every added scroll listener (new). */
class HomeNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    private val listeners = ArrayList<NestedScrollView.OnScrollChangeListener>()

    init {
        // Calling setOnScrollChangeListener again from outside would replace this forwarding.
        setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, x, y, oldX, oldY ->
            listeners.toList().forEach { it.onScrollChange(v, x, y, oldX, oldY) }
        })
    }

    fun addOnScrollChangeListener(listener: NestedScrollView.OnScrollChangeListener) {
        // A listener added twice is called twice, and each remove call drops one of them.
        listeners.add(listener)
    }

    fun removeOnScrollChangeListener(listener: NestedScrollView.OnScrollChangeListener) {
        listeners.remove(listener)
    }
}
