/*
 * Turns the app bar's raw offsets into three states and calls onStateChanged only when the state
 * changes. Subclasses react to that state, not to each scroll step.
 */
package com.dorronor.waimai.listener

import com.google.android.material.appbar.AppBarLayout

/** Calls onStateChanged when the app bar becomes EXPANDED, COLLAPSED or IDLE (in between). */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State { EXPANDED, COLLAPSED, IDLE }

    /**
     * Starts IDLE, so the first EXPANDED or COLLAPSED is reported but a bar first seen in between
     * is not.
     */
    private var current = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            // Example with totalScrollRange 300: offset 0 is EXPANDED, -120 is IDLE, -300 is
            // COLLAPSED.
            verticalOffset == 0 -> State.EXPANDED
            -verticalOffset >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        // Repeated offsets in the same state are dropped.
        if (state != current) {
            current = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
}
