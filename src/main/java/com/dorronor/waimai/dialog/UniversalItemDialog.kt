package com.dorronor.waimai.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A list of choices (each item's text); a tap hands the choice on and closes.
 */
class UniversalItemDialog<T>(private val context: Context) {
    private var items: List<T> = emptyList()
    private var listener: ((Int, T) -> Unit)? = null

    fun setItems(list: List<T>) {
        items = list
    }

    fun setOnItemSelectListener(listener: (position: Int, item: T) -> Unit) {
        this.listener = listener
    }

    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setItems(items.map { it.toString() }.toTypedArray()) { _, i -> listener?.invoke(i, items[i]) }
        .show()
}
