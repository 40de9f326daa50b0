/*
 * Collects the title, message and two buttons through chainable setters before the dialog is
 * shown. setUp, which HomeDialog.onCreate runs, then copies them into the layout, and any part
 * left null stays hidden.
 */
package com.dorronor.waimai.dialog

import android.content.Context
import com.dorronor.waimai.R

/**
 * Asks before a call: a title, the message (the number) and two buttons.
 */
class CallDialog(context: Context) : HomeDialog(context) {
    private var tipTitle: String? = null
    private var message: String? = null
    /**
     * Button text paired with its action; while unset, the button is hidden.
     */
    private var positive: Pair<String?, (() -> Unit)?>? = null
    private var negative: Pair<String?, (() -> Unit)?>? = null

    fun setTipTitle(title: String?) = apply { tipTitle = title }
    fun setMessage(message: String?) = apply { this.message = message }
    /**
     * apply returns the dialog itself, so calls chain up to show().
     */
    fun setPositiveButton(text: String?, action: (() -> Unit)?) = apply { positive = text to action }
    fun setNegativeButton(text: String?, action: (() -> Unit)?) = apply { negative = text to action }

    override fun setUp() {
        text(R.id.tvDialogTitle, tipTitle)
        text(R.id.tvDialogText, message)
        // A null action still closes the dialog; a null text hides the button.
        button(R.id.tvDialogPositive, positive?.first, positive?.second)
        button(R.id.tvDialogNegative, negative?.first, negative?.second)
    }
}
