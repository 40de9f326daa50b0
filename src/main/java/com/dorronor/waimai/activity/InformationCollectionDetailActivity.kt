/*
 * Decodes the "data" extra with fastjson, sets the bar title and builds a vertical list inside a
 * ScrollView in flContent. Each detail adds a heading TextView of name, purpose, scenario and
 * status, followed by a TextView of its content. Link and route content is coloured blue and made
 * tappable through open.
 */
package com.dorronor.waimai.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dorronor.common.activity.PlainActivity
import com.dorronor.common.model.InformationCollectionBean
import com.dorronor.common.model.InformationCollectionContentType
import com.dorronor.common.utils.JHRoute
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * One entry of the "data" extra (fastjson text of an InformationCollectionBean): its title and
 * each detail. Link content opens WebViewActivity, route content goes through JHRoute, anything
 * else (string, or no type) is plain text.
 */
class InformationCollectionDetailActivity : PlainActivity("") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bean = JSON.parseObject(intent.getStringExtra("data"), InformationCollectionBean::class.java)
        tvBarTitle.text = bean.title
        // The padding values are pixels.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 0, 40, 40) }
        // A ScrollView takes a single child, so all rows go into this one LinearLayout.
        flContent.addView(ScrollView(this).apply { addView(list) })
        // With null items only the bar title shows.
        bean.items?.forEach { d ->
            list.addView(TextView(this).apply {
                // Four lines per detail. A null field appears as the text "null", because a Kotlin
                // string template prints null that way.
                text = "${d.name}\n应用目的：${d.applicationAim}\n使用场景：${d.usageScenario}\n状态：${d.status}"
                setPadding(0, 40, 0, 0)
            })
            val content = TextView(this).apply { text = d.content }
            list.addView(content)
            // open stays null for any other content type, leaving the content as plain text with
            // no click listener.
            val open: (() -> Unit)? = when (d.contentType) {
                InformationCollectionContentType.link -> fun() {
                    // For link content, the content itself is used as the page address.
                    startActivity(Intent(this, WebViewActivity::class.java).putExtra(WebViewActivity.URL, d.content))
                }
                InformationCollectionContentType.route -> fun() { JHRoute.route(d.content) }
                else -> null
            }
            if (open != null) {
                // The blue text marks the content as tappable.
                content.setTextColor(Color.BLUE)
                content.setOnClickListener { open() }
            }
        }
    }
}
