/*
 * Gives every home dialog the same base. onCreate drops the window title, inflates dialog_home,
 * then calls the subclass's setUp. That setUp fills parts of the layout through text, button,
 * image and row. Only what setUp touches changes, so the text helpers hide a null text and the
 * image view shows only when image is called.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

/** The home tab's dialogs (new): one layout whose parts each dialog fills in setUp; the rest stay hidden. */
abstract class HomeDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView: Android throws if a window feature is asked for after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_home)
        // Runs after the layout exists, because every helper looks views up by id.
        setUp()
    }

    protected abstract fun setUp()

    /** A null text hides the view. */
    protected fun text(id: Int, text: CharSequence?, onClick: (() -> Unit)? = null) {
        val view = findViewById<TextView>(id)
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
        // Without an action, the view gets no click listener.
        onClick?.let { action -> view.setOnClickListener { action() } }
    }

    /** Closes the dialog, then runs the action. */
    protected fun button(id: Int, text: CharSequence?, action: (() -> Unit)? = null) = text(id, text) {
        // Every button closes the dialog, even when its action is null.
        dismiss()
        action?.invoke()
    }

    protected fun image(url: String?) {
        val view = findViewById<ImageView>(R.id.ivDialogImage)
        // Shown even for a null url; what then loads is up to Utils.LoadUrlImage.
        view.visibility = View.VISIBLE
        Utils.LoadUrlImage(context, url, view)
    }

    protected fun row(title: CharSequence?, photo: String? = null, onClick: (() -> Unit)? = null) {
        val items = findViewById<LinearLayout>(R.id.llDialogItems)
        // Inflated with the list as parent, for its layout params, but not attached until addView
        // below.
        val row = LayoutInflater.from(context).inflate(R.layout.item_hp_row, items, false)
        val ivPhoto = row.findViewById<ImageView>(R.id.ivRowPhoto)
        // A null or empty photo hides the icon, so the title fills the row.
        if (photo.isNullOrEmpty()) ivPhoto.visibility = View.GONE else Utils.LoadUrlImage(context, photo, ivPhoto)
        row.findViewById<TextView>(R.id.tvRowTitle).text = title
        onClick?.let { action -> row.setOnClickListener { action() } }
        items.addView(row)
    }
}
