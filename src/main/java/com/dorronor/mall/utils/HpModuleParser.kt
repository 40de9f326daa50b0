/*
 * Turns home module data into views. Every public parse method ends in module(), which inflates
 * item_hp_module, sets a title that is hidden when empty, and fills its RecyclerView with Rows
 * through one RowAdapter. A Row carries its own tap action: items from the module data route their
 * link through JHRoute, and waimai shops open ShopActivity. parseShop renames its list to rvShops
 * and parseRecommendShop detaches the list from its frame. parseLifeComponent shows its rows in
 * pages as the shared HomeNestedScrollView reaches its end.
 */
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
 * Builds each home module's view: its title over its items (picture and title; a tap routes the
 * item's link).
 */
object HpModuleParser {
    /**
     * The page size for parseLifeComponent. For example, 25 items show 10 at first, then 20 and
     * then 25 as the end is reached on later scrolls.
     */
    private const val LIFE_PAGE = 10

    /**
     * Lets waimai shops and module items share one adapter; onTap receives the tapped view, so a
     * row can start activities from its context.
     */
    private class Row(val photo: String?, val title: String?, val onTap: (View) -> Unit)

    private class RowAdapter : BaseRvAdapter<Row>(R.layout.item_hp_row) {
        override fun bind(holder: BaseRvAdapter.Holder, item: Row, position: Int) {
            val photo = holder.v<ImageView>(R.id.ivRowPhoto)
            // A row without a photo hides the ImageView; GONE also frees its space, so the title
            // takes the row.
            photo.visibility = if (item.photo.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Glide is called only when there is a URL, so hidden views start no load.
            if (!item.photo.isNullOrEmpty()) Utils.LoadUrlImage(photo.context, item.photo, photo)
            holder.v<TextView>(R.id.tvRowTitle).text = item.title
        }
    }

    /**
     * Each Row captures its own item, so a tap routes that item's link. A null list gives no rows.
     */
    private fun rows(items: List<HpModuleBean.ItemsBean>?) = items.orEmpty().map { Row(it.photo, it.title) { _ -> JHRoute.route(it.link) } }

    private fun module(parent: ViewGroup, title: String?, rows: List<Row>): View {
        // attachToRoot is false, so parent supplies only the layout params and the caller adds the
        // returned view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hp_module, parent, false)
        val tvTitle = view.findViewById<TextView>(R.id.tvModuleTitle)
        tvTitle.text = title
        // A module without a title shows only its list.
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val list = view.findViewById<RecyclerView>(R.id.rvModule)
        list.layoutManager = LinearLayoutManager(parent.context)
        // With nested scrolling off, the list does not handle nested scroll events and the
        // enclosing scroll view moves the whole page.
        list.isNestedScrollingEnabled = false
        list.adapter = RowAdapter().apply {
            addData(rows)
            // The adapter hands the tapped view to that row's own onTap, so each row decides what
            // a tap does.
            setOnItemClickListener { v, row -> row.onTap(v) }
        }
        return view
    }

    private fun module(parent: ViewGroup, bean: HpModuleBean) = module(parent, bean.title, rows(bean.items))

    /** The list alone, without the title. */
    fun parseRecommendShop(p: ViewGroup, b: HpModuleBean): RecyclerView =
        module(p, b).findViewById<RecyclerView>(R.id.rvModule).also { (it.parent as ViewGroup).removeView(it) }

    /**
     * Each of these builds the same generic module view from the bean's title and items, with no
     * behaviour of its own.
     */
    fun parseActivity(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseBanner(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseNewsRecommend(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseRecommendProduct(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseRecommend(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseHotSearchKey(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseLifeRecommend(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseGroupBuy(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseBargain(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseCategory(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseRushBuy(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parserGonggao(p: ViewGroup, b: HpModuleBean) = module(p, b)
    fun parseDisCountGoods(p: ViewGroup, b: HpModuleBean) = module(p, b)

    @Suppress("UNUSED_PARAMETER")
    fun parseNewsComponent(p: ViewGroup, b: HpModuleBean, headerHeight: Int, statusBarHeight: Int) = module(p, b)

    /** The title over the goods of the "product" side data. */
    @Suppress("UNUSED_PARAMETER")
    fun parseGoods(p: ViewGroup, b: HpGoodsBean, headerHeight: Int, statusBarHeight: Int, goods: GoodsBean?) = module(p, b.title, rows(goods?.items))

    /** The title over `rvShops`: the waimai shops (a tap opens the shop), then the mall shops. */
    @Suppress("UNUSED_PARAMETER")
    fun parseShop(p: ViewGroup, b: HpShopBean, headerHeight: Int, statusBarHeight: Int, waimai: HomeShopItems?, mall: ShopListBean?): View {
        // Waimai shops become rows of logo and title whose tap starts ShopActivity with the shop's
        // shop_id extra. A null waimai list adds none.
        val shops = waimai?.items.orEmpty().map {
            Row(it.logo, it.title) { v -> v.context.startActivity(Intent(v.context, ShopActivity::class.java).putExtra("shop_id", it.shop_id)) }
        }
        // Waimai rows come first and mall rows follow. For example, 2 waimai shops and 3 mall
        // shops give 5 rows, where positions 0–1 open ShopActivity and 2–4 route links. The list's
        // id becomes R.id.rvShops so callers can find it by that id.
        return module(p, b.title, shops + rows(mall?.items)).also { it.findViewById<View>(R.id.rvModule).id = R.id.rvShops }
    }

    /** Shows LIFE_PAGE items, and LIFE_PAGE more whenever nsvMain is scrolled to its end. */
    fun parseLifeComponent(p: ViewGroup, b: HpModuleBean, nsv: HomeNestedScrollView): View {
        // All rows are built once, and the scroll listener slices later pages from this same list.
        val rows = rows(b.items)
        val view = module(p, b.title, rows.take(LIFE_PAGE))
        // The cast holds because module always installs a RowAdapter.
        val adapter = view.findViewById<RecyclerView>(R.id.rvModule).adapter as RowAdapter
        val listener = NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            val shown = adapter.data.size
            // canScrollVertically(1) is false once nsv is at its bottom. shown is where the next
            // slice starts, and minOf caps the last page; for example, 25 rows with 20 shown add
            // subList(20, 25), and once all 25 are shown nothing is added.
            if (!v.canScrollVertically(1) && shown < rows.size) adapter.addData(rows.subList(shown, minOf(shown + LIFE_PAGE, rows.size)))
        }
        // The listener goes on the shared scroll view, so it fires on every scroll of the whole
        // home page.
        nsv.addOnScrollChangeListener(listener)
        // Removing the listener on detach stops nsv from keeping and paging a module view that has
        // left the window.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = nsv.removeOnScrollChangeListener(listener)
        })
        return view
    }
}
