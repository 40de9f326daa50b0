package com.dorronor.mall.adapter

import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.mall.model.BargainProductBean
import com.dorronor.waimai.R

/**
 * Fills the shared row with bargain items. The price line shows the lowest price and the info line
 * the original price; for example, cut_price "9.9" gives "最低¥9.9".
 */
class YpBargainListAdapter : BaseRvAdapter<BargainProductBean.ItemsBean>(R.layout.adapter_mall_activity_product) {
    override fun bind(holder: BaseRvAdapter.Holder, item: BargainProductBean.ItemsBean, position: Int) {
        bindProductRow(holder, item.photo, item.title, "最低¥${item.cut_price}", "原价¥${item.price}")
    }
}
