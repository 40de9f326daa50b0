/*
 * Builds a shop's menu screen in the PlainActivity frame and loads it with one request. onCreate
 * wires both lists, registers for EventBus, then posts the shop id to client/waimai/shop/items. On
 * success each category is wrapped in a Type and the first one is shown. Picking a category
 * refills the shared goods list in place, and a REFRESH_COMMODITY event redraws both lists. The
 * bus registration made in onCreate is dropped in onDestroy. showGoods is also used by
 * ShopCartActivity.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.activity.PlainActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.GoodsTypeAdapter
import com.dorronor.waimai.adapter.MinatoAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.ShopItemsBean
import com.dorronor.waimai.model.Type
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/** A shop's menu (the "shop_id" extra): categories on the left, the chosen one's goods with +/-. */
class ShopActivity : PlainActivity("店铺") {
    companion object {
        /**
         * Message that makes this screen redraw both lists.
         */
        const val REFRESH_COMMODITY = "shop_refresh_commodity"
    }

    /**
     * Filled once, in response order, so each Type's typeId equals its index here.
     */
    private val types = arrayListOf<Type>()
    private val goods = arrayListOf<Goods>()
    private val typeAdapter = GoodsTypeAdapter(this)
    /**
     * Set in onCreate, because showGoods needs the inflated RecyclerView.
     */
    private lateinit var goodsAdapter: MinatoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout goes inside PlainActivity's content frame, below its title bar.
        layoutInflater.inflate(R.layout.activity_shop, findViewById<ViewGroup>(R.id.flContent))
        typeAdapter.setOnClickListener { showType(it) }
        findViewById<RecyclerView>(R.id.rvGoodsType).apply { layoutManager = LinearLayoutManager(context); adapter = typeAdapter }
        // goods is handed to the adapter once, so showType must change this same list and never
        // replace it.
        goodsAdapter = showGoods(this, goods, findViewById(R.id.rvGoods))
        EventBus.getDefault().register(this)
        // With no extra, JSONObject.put with a null value drops the key, so the body is just {}.
        val json = JSONObject().put("shop_id", intent.getStringExtra("shop_id")).toString()
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/shop/items", json, false, object : OnRequestSuccess<BaseResponse<ShopItemsBean>>() {
            override fun onSuccess(url: String, data: BaseResponse<ShopItemsBean>) {
                // Example: three categories become typeIds 0, 1 and 2, the same numbers showType
                // indexes types with.
                data.data.items.forEachIndexed { i, item -> types.add(Type(i, item)) }
                typeAdapter.setData(types, null)
                // An empty menu shows no category, because types[0] would throw.
                if (types.isNotEmpty()) showType(0)
            }
        })
    }

    // typeId is the category's index in types.
    private fun showType(typeId: Int) {
        typeAdapter.setSelectTypeId(typeId)
        // Cleared first, so the previous category's goods don't stay above the new ones.
        goods.clear()
        goods.addAll(types[typeId].goods)
        goodsAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Other messages on the bus are ignored.
        if (event.message == REFRESH_COMMODITY) {
            typeAdapter.notifyDataSetChanged()
            goodsAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Unregistered before super, so no event arrives at a destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}

/**
 * Gives the list a vertical layout, builds a MinatoAdapter over goods and attaches it, then
 * returns it so the caller can notify it after changing goods.
 */
internal fun showGoods(activity: PlainActivity, goods: ArrayList<Goods>, rv: RecyclerView): MinatoAdapter {
    rv.layoutManager = LinearLayoutManager(activity)
    return MinatoAdapter(activity, goods, rv).also { rv.adapter = it }
}
