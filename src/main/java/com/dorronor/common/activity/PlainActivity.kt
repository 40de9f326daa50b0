package com.dorronor.common.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * A screen with a title bar; subclasses add their content to flContent.
 */
open class PlainActivity(private val screenTitle: String) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        tvBarTitle.text = screenTitle
        ivBarBack.setOnClickListener { finish() }
    }
}
