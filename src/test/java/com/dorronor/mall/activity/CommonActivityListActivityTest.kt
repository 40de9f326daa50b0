/*
 * Drives CommonActivityListActivity under Robolectric against canned category and list replies.
 * Each list type maps to one endpoint, and every list reply holds the same two rows. The helpers
 * open the sort and filter popups, which are read from private fields by reflection. They tap
 * labels and then wait until the adapter's first row is a new object, which marks a reload.
 * Assertions read the request body of the most recent list request.
 */
package com.dorronor.mall.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.TestBackend
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.mall.adapter.YpBargainListAdapter
import com.dorronor.mall.model.BargainProductBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonActivityListActivityTest {
    private val backend = TestBackend()
    /**
     * Indices 0, 1 and 2 are the groupBuy, rushToBuy and bargainList endpoints.
     */
    private val lists = listOf("mall/huodong/pintuan/index", "mall/huodong/qiang/index", "mall/huodong/cut/items")
    private val page = """{"error":"0","data":{"items":[{"title":"T"},{"title":"U"}]}}"""
    private lateinit var a: CommonActivityListActivity

    @Before
    fun setUp() {
        backend.answer("mall/cate/items", """{"error":"0","data":{"items":[{"title":"美食","cate_id":"1"},{"title":"丽人","cate_id":"3"}]}}""")
        lists.forEach { backend.answer(it, page) }
        backend.start()
    }

    @After
    fun tearDown() = backend.stop()

    private val app get() = RuntimeEnvironment.getApplication()

    /** What a home module item with this link starts. */
    private fun tapHomeItem(link: String): Intent {
        Hawk.put("showPrivacyProtocol", false)
        backend.answer("client/index/index", """{"error":"0","data":{"modules":[{"module":"qiang","element":{"items":[{"link":"$link"}]}}]}}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.waitUntil { main.findViewById<RecyclerView>(R.id.rvModule)?.adapter?.itemCount == 1 }
        main.findViewById<RecyclerView>(R.id.rvModule).run { measure(0, 0); layout(0, 0, 1000, 500); getChildAt(0).performClick() }
        return shadowOf(app).nextStartedActivity
    }

    private fun launch(type: String? = "groupBuy", cateId: String? = null,
        intent: Intent = type?.let { CommonActivityListActivity.buildIntent(app, it, cateId) } ?: Intent(app, CommonActivityListActivity::class.java)) {
        a = Robolectric.buildActivity(CommonActivityListActivity::class.java, intent).setup().get()
        // The test also waits for mFilterPopWin to be created, which happens only after the
        // categories have loaded.
        TestBackend.waitUntil { rows() == 2 && field<Any?>("mFilterPopWin") != null }
    }

    private fun rv() = a.findViewById<RecyclerView>(R.id.rvProducts)
    private fun rows() = rv().adapter!!.itemCount
    private fun sent() = backend.requests.filter { it.first in lists }
    /**
     * This parses the most recent list request and returns the values of the given keys, in the
     * order given.
     */
    private fun last(vararg keys: String) = JSONObject(sent().last().second).let { j -> keys.map { j.get(it) } }
    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String) = a.javaClass.getDeclaredField(name).run { isAccessible = true; get(a) as T }
    private fun View.find(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }
    private fun first() = (rv().adapter as BaseRvAdapter<*>).data.firstOrNull()
    /**
     * The check is on identity: equal content from a new reply still counts as a reload.
     */
    private fun reload(action: () -> Unit) = first().let { old -> action(); TestBackend.waitUntil { first() !== old } }
    private fun filter(vararg taps: String) = reload {
        click(R.id.llFilter)
        field<FilterPopWin2>("mFilterPopWin").run { taps.forEach { find(it)!!.performClick() }; findViewById<View>(R.id.tvFilterConfirm).performClick() }
    }
    private fun sortItems() = field<SortPopWin2>("mSortPopWin").findViewById<ViewGroup>(R.id.llSortItems)
    private fun sort(i: Int) = reload { click(R.id.llCategory); sortItems().getChildAt(i).performClick() }
    /**
     * A fake 10 px nested scroll of the list starts a load of the next page.
     */
    private fun scroll() = a.findViewById<SmartRefreshLayout>(R.id.srlMain).onNestedScroll(rv(), 0, 0, 0, 10, 0, IntArray(2))
    private fun loadMore() {
        scroll()
        // 4 rows = 2 pages of 2.
        TestBackend.waitUntil { rows() == 4 }
    }

    @Test
    fun eachTypeShowsItsTitleAndListAndAStartCateIdFilters() {
        // A null type behaves like groupBuy. rushToBuy is opened through a home-page link,
        // checking that the link's type and cate_id are passed on.
        for ((type, i) in listOf(null to 0, "groupBuy" to 0, "rushToBuy" to 1, "bargainList" to 2)) {
            if (type == "rushToBuy") launch(intent = tapHomeItem("waimai://activity_list?type=rushToBuy&cate_id=3")) else launch(type, "3")
            assertEquals(listOf("拼团商品", "抢购商品", "砍价商品")[i], a.findViewById<TextView>(R.id.tvTitle).text)
            assertEquals(lists[i], sent().last().first)
            assertEquals("U", rv().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvProductTitle).text)
        }
        assertEquals(listOf("3"), last("cate_id"))
        filter()
        // Confirming the filter with nothing picked keeps the cate_id the activity was started
        // with, "3".
        assertEquals(listOf("3"), last("cate_id"))
    }

    @Test
    fun sortListsTheMenuTitlesAndAPickReloadsInThatOrder() {
        launch()
        sort(2)
        val titles = a.resources.getStringArray(R.array.menu_title).toList()
        assertEquals(titles, (0..2).map { (sortItems().getChildAt(it) as TextView).text })
        assertEquals(titles[2], a.findViewById<TextView>(R.id.tvCategory).text)
        // Sort entry 2 sends order "price" and shows that entry's title in the header.
        assertEquals(listOf("price"), last("order"))
    }

    @Test
    fun filterOffersTheGroupsAndConfirmReloadsWithThePicksOrEmptyForAnUnpickedGroup() {
        launch()
        // 实物 is tapped twice, so that group ends unpicked and sends type "". 需预约 is tapped after
        // 免预约 and is the one sent, as need_yuyue "2".
        filter("丽人", "实物", "实物", "免预约", "需预约")
        listOf("美食", "实物", "电子券", "免预约").forEach { assertNotNull(field<FilterPopWin2>("mFilterPopWin").find(it)) }
        assertEquals(listOf("3", "", "2"), last("cate_id", "type", "need_yuyue"))
    }

    @Test
    fun salesClearsTheFiltersAndReloadsFromPage1() {
        launch()
        filter("实物")
        loadMore()
        reload { click(R.id.llSales) }
        // Sales drops the filter type, restarts at page 1 and replaces the rows, so only 2 remain.
        assertEquals(listOf(2, "", 1, "sales"), listOf(rows()) + last("type", "page", "order"))
    }

    @Test
    fun filterWaitsForTheCategoriesAndAFailedLoadMoreAsksForItsPageAgain() {
        // The category reply "x" can't be parsed, and the filter is clicked before the list has
        // loaded.
        backend.answer("mall/cate/items", "x")
        a = Robolectric.buildActivity(CommonActivityListActivity::class.java, CommonActivityListActivity.buildIntent(app, "groupBuy", null)).setup().get()
        click(R.id.llFilter)
        TestBackend.waitUntil { rows() == 2 }
        backend.answer(lists[0], "x")
        scroll()
        // The failed page-2 load clears isLoadMore. The next load then asks for page 2 again, as
        // the last assertion checks.
        TestBackend.waitUntil { !field<Boolean>("isLoadMore") }
        backend.answer(lists[0], page)
        loadMore()
        assertEquals(listOf(2, 2), sent().takeLast(2).map { JSONObject(it.second).get("page") })
    }

    @Test
    fun loadMoreAppendsTheNextPageAndASortReplacesFromPage1() {
        launch()
        loadMore()
        assertEquals(listOf(2), last("page"))
        sort(1)
        // Sort entry 1 sends order "material" from page 1 and replaces the 4 rows with 2.
        assertEquals(listOf(2, "material", 1), listOf(rows()) + last("order", "page"))
    }

    @Test
    fun backClosesAndTheTopRightButtonOpensTheUsersList() {
        // Each type in turn opens its own "my list" activity from iv_dd.
        val targets = listOf(MyPintuanActivity::class.java, MyQianggouActivity::class.java, MyBargainActivity::class.java)
        for ((type, target) in listOf("groupBuy", "rushToBuy", "bargainList").zip(targets)) {
            launch(type)
            click(R.id.iv_dd)
            assertEquals(target.name, shadowOf(a).nextStartedActivity.component!!.className)
            click(R.id.ivBack)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun clearAndAddReplacesTheRowsWhileAddAllAppends() {
        val adapter = YpBargainListAdapter()
        var changes = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        val item = BargainProductBean.ItemsBean()
        adapter.data.addAll(listOf(item, item))
        adapter.data.addAll(listOf(item))
        assertEquals(3, adapter.itemCount)
        adapter.data.clearAndAdd(listOf(item))
        // addAll appends and clearAndAdd replaces. Each of the three changes notifies observers
        // once, so changes is 3.
        assertEquals(listOf(1, 3), listOf(adapter.itemCount, changes))
    }
}
