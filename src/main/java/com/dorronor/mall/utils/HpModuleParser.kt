package com.dorronor.mall.utils

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.Utils
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpModuleBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.widget.HomeNestedScrollView

/**
 * Builds the view of each home module: its title over a list of its items (picture and title; a
 * tap routes the item's link), all from item_hp_module and item_hp_row.
 */
object HpModuleParser {
    private const val LIFE_PAGE = 10

    private class Row(val photo: String?, val title: String?, val onTap: (View) -> Unit)

    private class RowAdapter : BaseRvAdapter<Row>(R.layout.item_hp_row) {
        override fun bind(holder: BaseRvAdapter.Holder, item: Row, position: Int) {
            val ivPhoto = holder.v<ImageView>(R.id.ivRowPhoto)
            ivPhoto.visibility = if (item.photo.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!item.photo.isNullOrEmpty()) Utils.LoadUrlImage(ivPhoto.context, item.photo, ivPhoto)
            holder.v<TextView>(R.id.tvRowTitle).text = item.title
        }
    }

    private fun rows(items: List<HpModuleBean.ItemsBean>?) = items.orEmpty().map { Row(it.photo, it.title) { _ -> JHRoute.route(it.link) } }

    /** The one builder: the title (hidden when empty) over the rows. */
    private fun module(parent: ViewGroup, title: String?, rows: List<Row>): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hp_module, parent, false)
        view.findViewById<TextView>(R.id.tvModuleTitle).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<RecyclerView>(R.id.rvModule).apply {
            layoutManager = LinearLayoutManager(parent.context)
            isNestedScrollingEnabled = false
            adapter = RowAdapter().apply {
                addData(rows)
                setOnItemClickListener { v, row -> row.onTap(v) }
            }
        }
        return view
    }

    private fun module(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean.title, rows(bean.items))

    /** The list alone, without the title. */
    fun parseRecommendShop(parent: ViewGroup, bean: HpModuleBean): RecyclerView {
        val list = module(parent, bean).findViewById<RecyclerView>(R.id.rvModule)
        (list.parent as ViewGroup).removeView(list)
        return list
    }

    fun parseActivity(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseBanner(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseNewsRecommend(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseRecommendProduct(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseRecommend(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseHotSearchKey(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseLifeRecommend(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseGroupBuy(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseBargain(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseCategory(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseRushBuy(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parserGonggao(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)
    fun parseDisCountGoods(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean)

    /** The title over the goods of the "product" side data. */
    @Suppress("UNUSED_PARAMETER")
    fun parseGoods(parent: ViewGroup, bean: HpGoodsBean, headerHeight: Int, statusBarHeight: Int, goods: GoodsBean?) =
        module(parent, bean.title, rows(goods?.items))

    @Suppress("UNUSED_PARAMETER")
    fun parseNewsComponent(parent: ViewGroup, bean: HpModuleBean, headerHeight: Int, statusBarHeight: Int) = module(parent, bean)

    /** The title over `rvShops`: the waimai shops (a tap opens the shop) then the mall shops. */
    @Suppress("UNUSED_PARAMETER")
    fun parseShop(parent: ViewGroup, bean: HpShopBean, headerHeight: Int, statusBarHeight: Int, waimaiShops: HomeShopItems?, mallShops: ShopListBean?): View {
        val waimaiRows = waimaiShops?.items.orEmpty().map {
            Row(it.logo, it.title) { v -> v.context.startActivity(Intent(v.context, ShopActivity::class.java).putExtra("shop_id", it.shop_id)) }
        }
        val view = module(parent, bean.title, waimaiRows + rows(mallShops?.items))
        view.findViewById<RecyclerView>(R.id.rvModule).id = R.id.rvShops
        return view
    }

    /**
     * Shows LIFE_PAGE items, and LIFE_PAGE more each time nsvMain is scrolled to its end; the
     * scroll listener goes with the view.
     */
    fun parseLifeComponent(parent: ViewGroup, bean: HpModuleBean, scrollView: HomeNestedScrollView): View {
        val rows = rows(bean.items)
        val view = module(parent, bean.title, rows.take(LIFE_PAGE))
        val adapter = view.findViewById<RecyclerView>(R.id.rvModule).adapter as RowAdapter
        val listener = NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            val shown = adapter.data.size
            if (!v.canScrollVertically(1) && shown < rows.size) adapter.addData(rows.subList(shown, minOf(shown + LIFE_PAGE, rows.size)))
        }
        scrollView.addOnScrollChangeListener(listener)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = scrollView.removeOnScrollChangeListener(listener)
        })
        return view
    }
}
