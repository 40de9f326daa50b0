/*
 * Feeds the mine tab's function items to BaseRvAdapter, binding each to an icon and a title. The
 * click listener set at construction routes the tapped item's link.
 */
package com.dorronor.waimai.mine.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MineFunctionBean

/**
 * One row of the mine tab's function list: icon and title; a tap routes the item's link.
 */
class RvNewMineFunctionAdapter(
    private val context: Context,
    items: List<MineFunctionBean.ItemBean>
) : BaseRvAdapter<MineFunctionBean.ItemBean>(R.layout.item_mine_function) {

    init {
        // Copies the given items into the adapter at construction; later changes to the passed
        // list are not seen.
        data.addAll(items)
        // The link is handed to JHRoute.route as it is, null or not.
        setOnItemClickListener { _, item -> JHRoute.route(item.link) }
    }

    override fun bind(holder: BaseRvAdapter.Holder, item: MineFunctionBean.ItemBean, position: Int) {
        // The icon loads from the photo URL into the row's ImageView.
        Utils.LoadUrlImage(context, item.photo, holder.v(R.id.ivIcon))
        holder.v<TextView>(R.id.tvLabel).text = item.title
    }
}
