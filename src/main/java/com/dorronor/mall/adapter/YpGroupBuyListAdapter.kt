package com.dorronor.mall.adapter

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.mall.model.GroupBuyProductBean
import com.dorronor.waimai.R

/**
 * Fills the shared row with group-buy items. The price line is ¥ plus pintuan_price, and the info
 * line joins the group size and the original price; for example, pintuan_num "3" and price "20"
 * give "3人团  原价¥20".
 */
class YpGroupBuyListAdapter : BaseRvAdapter<GroupBuyProductBean.ItemsBean>(R.layout.adapter_mall_activity_product) {
    override fun bind(holder: BaseRvAdapter.Holder, item: GroupBuyProductBean.ItemsBean, position: Int) {
        bindProductRow(holder, item.photo, item.title, "¥${item.pintuan_price}", "${item.pintuan_num}人团  原价¥${item.price}")
    }
}
