/*
 * Shared binder for the product row: it loads the photo URL through Utils.LoadUrlImage and writes
 * the title, price and info into their TextViews. Each Yp list adapter builds its own price and
 * info strings before calling it.
 */
package com.dorronor.mall.adapter

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

/** Fills the row the three mall activity lists share. */
internal fun bindProductRow(holder: BaseRvAdapter.Holder, photo: String?, title: String?, price: String, info: String) {
    Utils.LoadUrlImage(holder.itemView.context, photo, holder.v(R.id.ivProductPhoto))
    holder.v<android.widget.TextView>(R.id.tvProductTitle).text = title
    holder.v<android.widget.TextView>(R.id.tvProductPrice).text = price
    holder.v<android.widget.TextView>(R.id.tvProductInfo).text = info
}
