/*
 * Runs ShopActivity for shop "7" against a canned shop-items answer with three categories, where
 * product 2 sits in both of the first two. launch() must run before any view helper, since they
 * read the lateinit activity; it returns once the first category's two products are on screen. The
 * tests cover the category list and its selection, the stock limit on the plus button and the
 * per-category count badges. They also check that a cart stored through SaveCommodityUtils is read
 * back after Hawk is built again and is shown by ShopCartActivity.
 */
package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.TestBackend
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.waimai.R
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.Goods
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopActivityTest {
    private val backend = TestBackend()
    /**
     * Product JSON with shop "7", price "2" and the given stock as sale_sku; product 1 has stock
     * 2, the others 9.
     */
    private fun p(id: Int, name: String, stock: Int) = """{"product_id":"$id","shop_id":"7","name":"$name","price":"2","sale_sku":$stock}"""

    @Before
    fun setUp() {
        // Clears Hawk storage so values stored by an earlier test don't carry over.
        Hawk.deleteAll()
        backend.answer("client/waimai/shop/items", """{"error":"0","data":{"items":[{"title":"热销","cate_id":"hot","products":[${p(1, "面", 2)},${p(2, "蛋", 9)}]},
            {"title":"必点","cate_id":"must","products":[${p(2, "蛋", 9)}]},{"title":"饮品","cate_id":"13","products":[${p(3, "茶", 9)}]}]}}""")
        backend.start()
    }

    @After
    fun tearDown() = backend.stop()

    private lateinit var a: ShopActivity
    private fun launch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopActivity::class.java).putExtra("shop_id", "7")
        a = Robolectric.buildActivity(ShopActivity::class.java, intent).setup().get()
        TestBackend.waitUntil { goods().childCount == 2 }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun types() = a.findViewById<RecyclerView>(R.id.rvGoodsType)
    private fun goods() = a.findViewById<RecyclerView>(R.id.rvGoods)
    /**
     * Throws if the position has no bound holder, so rows must be laid out first.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun RecyclerView.texts(id: Int, vararg rows: Int) = rows.map { row(it).findViewById<TextView>(id).text.toString() }
    private fun tap(row: Int, id: Int) = goods().row(row).findViewById<View>(id).performClick().also { idle() }
    /**
     * Indices of the three category rows whose marker view is selected.
     */
    private fun selected() = (0..2).filter { types().row(it).findViewById<View>(R.id.view).isSelected }

    @Test
    fun categoriesShowWithIconsAndATapShowsThatCategory() {
        launch()
        // The shop_id in the shop-items request comes from the intent extra.
        assertEquals("7", JSONObject(backend.requests.last().second).getString("shop_id"))
        assertEquals(listOf("热销", "必点", "饮品"), types().texts(R.id.type, 0, 1, 2))
        assertEquals(listOf(true, true, false), (0..2).map { types().row(it).findViewById<TextView>(R.id.type).compoundDrawables[0] != null })
        assertEquals(listOf(0), selected())
        assertEquals(listOf("面", "蛋"), goods().texts(R.id.tvName, 0, 1))
        // The goods list height is two rows plus 100dp, with the density cut to an Int; for
        // example, 80px rows at density 1 give 260px.
        assertEquals(goods().row(0).height * 2 + 100 * a.resources.displayMetrics.density.toInt(), goods().layoutParams.height)
        types().row(2).performClick()
        idle()
        assertEquals(listOf(2), selected())
        assertEquals(1, goods().adapter!!.itemCount)
        assertEquals(listOf("茶"), goods().texts(R.id.tvName, 0))
    }

    @Test
    fun plusAndMinusChangeTheCountAndTheBadgesWithinTheStock() {
        launch()
        // Stock is 2, so the third tap shows the stock toast and the count stays at 2.
        repeat(3) { tap(0, R.id.tvAdd) }
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("2"), goods().texts(R.id.count, 0))
        assertEquals(View.GONE, types().row(1).findViewById<View>(R.id.tvCount).visibility)
        tap(1, R.id.tvAdd)
        // The hot badge counts 2 noodles plus 1 egg, which is 3; must holds the egg too, so it
        // shows 1.
        assertEquals(listOf("3", "1"), types().texts(R.id.tvCount, 0, 1))
        repeat(2) { tap(0, R.id.tvMinus) }
        assertEquals(listOf("0"), goods().texts(R.id.count, 0))
        // Two minus taps take the noodles to 0, leaving only the egg in the hot badge.
        assertEquals(listOf("1"), types().texts(R.id.tvCount, 0))
    }

    @Test
    fun theCartOutlivesARestartAndShowsOnTheHomeBadgeAndTheCartScreen() {
        val goods = Gson().fromJson(p(1, "面", 2), Goods::class.java)
        repeat(2) { SaveCommodityUtils.addCommodity(goods, "", goods.name, "-1") }
        // Builds Hawk again, so the count below is read after storage is set up anew.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        // blockingFirst waits for the first value the count stream emits.
        assertEquals(2, ShopCarOperator.getInstance().shopcarCommodityCount.blockingFirst())
        val rv = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvGoods)
        idle()
        assertEquals(listOf("面", "2"), rv.texts(R.id.tvName, 0) + rv.texts(R.id.count, 0))
    }
}
