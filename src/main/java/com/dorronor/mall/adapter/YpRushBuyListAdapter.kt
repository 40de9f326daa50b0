package com.dorronor.mall.adapter

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.mall.model.RushBuyProductBean
import com.dorronor.waimai.R

/**
 * Fills the shared row with rush-buy items. The price line is ¥ plus qiang_price, and the info
 * line shows the stock left and the original price; for example, sku "5" and price "20" give "剩余5件
 * 原价¥20".
 */
class YpRushBuyListAdapter : BaseRvAdapter<RushBuyProductBean.ItemsBean>(R.layout.adapter_mall_activity_product) {
    override fun bind(holder: BaseRvAdapter.Holder, item: RushBuyProductBean.ItemsBean, position: Int) {
        bindProductRow(holder, item.photo, item.title, "¥${item.qiang_price}", "剩余${item.sku}件  原价¥${item.price}")
    }
}
