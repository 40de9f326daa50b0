package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.dorronor.common.activity.PlainActivity
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.MinatoAdapter
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** The goods in the cart with their counts and +/- (the shop's goods column, without categories). */
class ShopCartActivity : PlainActivity("购物车") {
    private val goods = arrayListOf<Goods>()
    private lateinit var goodsAdapter: MinatoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_shop, findViewById<ViewGroup>(R.id.flContent))
        findViewById<View>(R.id.rvGoodsType).visibility = View.GONE
        goodsAdapter = showGoods(this, goods, findViewById(R.id.rvGoods))
        EventBus.getDefault().register(this)
        showCart()
    }

    private fun showCart() {
        goods.clear()
        goods.addAll(SaveCommodityUtils.getCartGoods())
        goodsAdapter.notifyDataSetChanged()
    }

    // Every cart change posts REFRESH_SHOPITEM, the ones made here too; a good at 0 leaves the list.
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (event.message == WaiMai_HomeFragment.REFRESH_SHOPITEM) showCart()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
