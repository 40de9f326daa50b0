/*
 * Shows one kind of promotional product list: group buy, rush buy or bargain, picked by the "type"
 * extra that buildIntent sets. The list loads page by page from a server endpoint chosen by that
 * type. Taps on the sort popup, the sales button and the filter popup write into shared query
 * fields. requestActivityList turns those fields into a JSON body, and its result goes to the
 * matching set*Data method, which appends or replaces depending on isLoadMore. The filter popup
 * only exists once the category request has answered, and mType must be set through
 * getActivityType before any list request reads it.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.YpBargainListAdapter
import com.dorronor.mall.adapter.YpGroupBuyListAdapter
import com.dorronor.mall.adapter.YpRushBuyListAdapter
import com.dorronor.mall.model.BargainProductBean
import com.dorronor.mall.model.GroupBuyProductBean
import com.dorronor.mall.model.MallCateBean
import com.dorronor.mall.model.RushBuyProductBean
import com.dorronor.mall.widget.FilterPopWin2
import com.dorronor.mall.widget.SortPopWin2
import com.dorronor.waimai.R
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class CommonActivityListActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun buildIntent(context: Context, type: String, cateId: String?): Intent {
            val intent = Intent(context, CommonActivityListActivity::class.java)
            intent.putExtra("type", type)
            if (!cateId.isNullOrEmpty()) {
                intent.putExtra("cateId", cateId)
            }
            return intent
        }
    }

    /**
     * Written only by getActivityType. initTitle runs first in onCreate, so this is set before
     * requestActivityList reads it in its when.
     */
    private lateinit var mType: String

    private lateinit var mSortPopWin: SortPopWin2
    /**
     * Built in initFilter after requestCategory succeeds, so it stays uninitialized when that
     * request fails or is still running.
     */
    private lateinit var mFilterPopWin: FilterPopWin2
    /**
     * Only the adapter matching mType is created, and each set*Data method is reached only from
     * the request branch for that same type.
     */
    private lateinit var mGroupBuyListAdapter: YpGroupBuyListAdapter
    private lateinit var mRushBuyListAdapter: YpRushBuyListAdapter
    private lateinit var mBargainListAdapter: YpBargainListAdapter

    //参数
    private var mPage = 1
    /**
     * These fields are the current query and are all cleared by reset. The empty string means the
     * key is sent with no value.
     */
    private var mSort = ""
    private var mSales = ""
    private var mFilterCategory = ""
    private var mFilterType = ""
    private var mFilterYuyue = ""

    /**
     * True only while a load-more page is in flight. It decides whether results append or replace,
     * and whether cancelLoadMore must give the page back.
     */
    private var isLoadMore = false
    private var mCateRequest: Disposable? = null
    /**
     * Only the latest list request is kept here. cancelLoadMore and onDestroy dispose through this
     * reference.
     */
    private var mListRequest: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_common_activity_list)
        ButterKnife.bind(this)
        findViewById<TextView>(R.id.tvTitle).text = initTitle()

        // Pull-to-refresh is off, so paging forward is the only gesture. New queries come from the
        // sort, sales and filter controls.
        findViewById<SmartRefreshLayout>(R.id.srlMain).setEnableRefresh(false)
        // The page is raised before the request is sent. If the request fails, cancelLoadMore
        // lowers it again, so a failed page 3 leaves mPage at 2 and the next swipe asks for 3
        // again.
        findViewById<SmartRefreshLayout>(R.id.srlMain).setOnLoadMoreListener {
            mPage++
            isLoadMore = true
            requestActivityList()
        }


        // buildIntent leaves this extra out when the category is null or empty, so the first
        // request filters by category only when one was given.
        intent.getStringExtra("cateId")?.let {
            if (!it.isNullOrEmpty()) {
                mFilterCategory = it
            }
        }
        initAdapter()
        initSort()
        initSales()

        // The two requests run in parallel. The list does not wait for the categories.
        requestCategory()
        requestActivityList()


        //绑定事件
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCategory).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSales).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llFilter).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_dd).setOnClickListener(this)

    }

    /**
     * A missing "type" extra falls back to "groupBuy". Any other unknown value matches none of the
     * branches in this class: no adapter, an empty title, a null list request and a dead order
     * button.
     */
    private fun getActivityType(): String {
        mType = intent.getStringExtra("type") ?: "groupBuy"
        return mType
    }

    private fun initAdapter() {
        when (getActivityType()) {
            "groupBuy" -> {
                mGroupBuyListAdapter = YpGroupBuyListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mGroupBuyListAdapter
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            }
            "rushToBuy" -> {

                mRushBuyListAdapter = YpRushBuyListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mRushBuyListAdapter
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            }
            "bargainList" -> {
                mBargainListAdapter = YpBargainListAdapter()
                findViewById<RecyclerView>(R.id.rvProducts).adapter = mBargainListAdapter
                findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(this)
            }
        }
    }

    private fun initTitle(): String {
        return when (getActivityType()) {

            "groupBuy" -> {
                getString(R.string.拼团商品)

            }
            "rushToBuy" -> {
                getString(R.string.抢购商品)

            }
            "bargainList" -> {
                getString(R.string.砍价商品)
            }
            else -> {
                ""
            }
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            // Opens the user's own orders page for the current promotion type.
            R.id.iv_dd -> {
                when (getActivityType()) {
                    "groupBuy" -> {
                        startActivity(Intent(this, MyPintuanActivity::class.java))
                    }
                    "rushToBuy" -> {
                        startActivity(Intent(this, MyQianggouActivity::class.java))
                    }
                    "bargainList" -> {
                        startActivity(Intent(this, MyBargainActivity::class.java))
                    }
                }
            }
            R.id.ivBack -> {
                finish()
            }
            R.id.llCategory -> {
                // Opening the sort popup already clears every filter and the sales order, and
                // resets the page to 1, before the user picks anything.
                reset()
                findViewById<TextView>(R.id.tvCategory).setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mSortPopWin)
                    .atView(findViewById(R.id.llCommonCategory))
                    .show()
            }
            R.id.llFilter -> {
                // The popup is built from the categories, so there is none until they arrive.
                if (!::mFilterPopWin.isInitialized) return
                reset()
                findViewById<TextView>(R.id.tvFilter).setTextColor(Color.parseColor("#FF4D5B"))
                XPopup.get(this).asCustom(mFilterPopWin)
                    .atView(findViewById(R.id.llCommonCategory))
                    .show()
            }
            R.id.llSales -> {
                reset()
                // After reset, mSort is empty, so requestActivityList sends "sales" as the order.
                // Picking "price" later from the sort popup resets this field again, so only one
                // order is ever active.
                mSales = "sales"
                findViewById<TextView>(R.id.tvSales).setTextColor(Color.parseColor("#FF4D5B"))
                requestActivityList()
            }
        }
    }

    private fun requestCategory() {
        // Posts an empty body and parses the reply into categories. Observing on the main thread
        // lets initFilter create the popup and read views safely. A failure is only logged, which
        // leaves the filter button inert.
        mCateRequest = HttpUtils.postWithObserver("mall/cate/items", "")
            .map(object : Function<String, BaseResponse<MallCateBean>> {
                override fun apply(json: String): BaseResponse<MallCateBean> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<MallCateBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                initFilter(it.data.items)
            }, {
                Log.e("tag", it.message ?: "")
            })
    }

    private fun requestActivityList() {
        // The body always holds all five keys. For example, page 2 with no sort but sales chosen,
        // and category "7", gives order "sales", cate_id "7", type "", need_yuyue "" and page 2.
        JSONObject().apply {
            // Sales is one more order, picked alone like the others.
            put("order", mSort.ifEmpty { mSales })
            put("cate_id", mFilterCategory)
            put("type", mFilterType)
            put("need_yuyue", mFilterYuyue)
            put("page", mPage)

            // Each type posts to its own endpoint and parses into its own bean. Errors in all
            // three close a pending load-more, so the footer spinner does not hang.
            mListRequest = when (mType) {
                "groupBuy" -> {
                    HttpUtils.postWithObserver("mall/huodong/pintuan/index", toString())
                        .map(object : Function<String, BaseResponse<GroupBuyProductBean>> {
                            override fun apply(json: String): BaseResponse<GroupBuyProductBean> {
                                return Gson().fromJson(json, object : TypeToken<BaseResponse<GroupBuyProductBean>>() {}.type)
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            setGroupBuyData(it.data.items)
                        }, {
                            it.printStackTrace()
                            cancelLoadMore()
                        })
                }
                "rushToBuy" -> {
                    HttpUtils.postWithObserver("mall/huodong/qiang/index", toString())
                        .map(object : Function<String, BaseResponse<RushBuyProductBean>> {
                            override fun apply(json: String): BaseResponse<RushBuyProductBean> {
                                return Gson().fromJson(json, object : TypeToken<BaseResponse<RushBuyProductBean>>() {}.type)
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            setRushBuyData(it.data.items)
                        }, {
                            it.printStackTrace()
                            cancelLoadMore()
                        })
                }

                "bargainList" -> {
                    HttpUtils.postWithObserver("mall/huodong/cut/items", toString())
                        .map(object : Function<String, BaseResponse<BargainProductBean>> {
                            override fun apply(json: String): BaseResponse<BargainProductBean> {
                                return Gson().fromJson(json, object : TypeToken<BaseResponse<BargainProductBean>>() {}.type)
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            setBargainData(it.data.items)

                        }, {
                            it.printStackTrace()
                            cancelLoadMore()
                        })
                }
                else -> null
            }
        }
    }

    private fun initSort() {
        mSortPopWin = SortPopWin2(this)
        // The titles come from a string array and the sort keys are fixed. The listener receives
        // the chosen title, which replaces the category label text, and the chosen key, which
        // becomes mSort.
        val menus = resources.getStringArray(R.array.menu_title).toList()
        val sorts = arrayListOf("score", "material", "price")
        mSortPopWin.setSortTitle(menus)
        mSortPopWin.setSortDataList(sorts)
        // reset already ran when the popup opened, so this request starts at page 1 with no
        // filters.
        mSortPopWin.setListener { selectedMenu, selectedSort ->
            mSort = selectedSort
            findViewById<TextView>(R.id.tvCategory).text = selectedMenu
            requestActivityList()
            XPopup.get(this).dismiss()
        }
    }

    private fun initSales() {

    }

    /**
     * Builds the three filter groups, each as parallel title and value lists: categories from the
     * server, then two product types and two booking options, each sent as "1" or "2".
     */
    private fun initFilter(category: List<MallCateBean.ItemsBean>) {
        mFilterPopWin = FilterPopWin2(this)
        //第1组title
        val cates = arrayListOf<String>()
        // Category titles and ids are gathered in the same order, so index i in both lists refers
        // to the same item.
        for (item in category) {
            cates.add(item.title)
        }
        //第1组data
        val catesData = arrayListOf<String>()
        for (item in category) {
            catesData.add(item.cate_id)
        }
        mFilterPopWin.setFilterCateTitle(cates)
        mFilterPopWin.setFilterCateData(catesData)


        // Preselects the category passed to buildIntent, matching the mFilterCategory that onCreate
        // set for the first request.
        intent.getStringExtra("cateId")?.let {
            if (!it.isNullOrEmpty()) {
                mFilterPopWin.setSelectedCate(it)
            }
        }

        //第2组title
        val types = arrayListOf(getString(R.string.实物), getString(R.string.电子券))
        //第2组data
        val typesData = arrayListOf("1", "2")
        mFilterPopWin.setFilterTypeTitle(types)
        mFilterPopWin.setFilterTypeData(typesData)

        //第3组tittle
        val yuyues = arrayListOf(getString(R.string.免预约), getString(R.string.需预约))
        //第3组data
        val yuyuesData = arrayListOf("1", "2")
        mFilterPopWin.setFilterYuyueTitle(yuyues)
        mFilterPopWin.setFilterYuyueData(yuyuesData)

        //listener
        mFilterPopWin.setListener { cate, type, yuyue ->
            mFilterCategory = cate
            // The popup was opened right after reset, so any earlier sort or sales choice is gone.
            // The new request combines only these three values with page 1.
            mFilterType = type
            mFilterYuyue = yuyue
            requestActivityList()
            XPopup.get(this).dismiss()
        }
    }

    private fun setGroupBuyData(products: List<GroupBuyProductBean.ItemsBean>) {
        // A load-more appends and closes the footer. Any other response, such as the first load or
        // a new sort or filter, goes through clearAndAdd instead.
        if (isLoadMore) {
            isLoadMore = false
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
            mGroupBuyListAdapter.data.addAll(products)
        } else {
            mGroupBuyListAdapter.data.clearAndAdd(products)
        }

    }

    private fun setRushBuyData(products: List<RushBuyProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
            mRushBuyListAdapter.data.addAll(products)
        } else {
            mRushBuyListAdapter.data.clearAndAdd(products)
        }
    }

    private fun setBargainData(products: List<BargainProductBean.ItemsBean>) {
        if (isLoadMore) {
            isLoadMore = false
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
            mBargainListAdapter.data.addAll(products)
        } else {
            mBargainListAdapter.data.clearAndAdd(products)
        }
    }

    /**
     * Undoes a pending load-more first. If that ran after mPage = 1, it would lower the page to 0.
     */
    private fun reset() {
        cancelLoadMore()
        mPage = 1
        mSort = ""
        mSales = ""
        mFilterCategory = ""
        mFilterType = ""
        mFilterYuyue = ""
        findViewById<TextView>(R.id.tvCategory).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tvSales).setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.tvFilter).setTextColor(Color.parseColor("#333333"))
    }

    // Drops a pending or failed load-more: its page is given back and the footer spinner closes.
    private fun cancelLoadMore() {
        if (isLoadMore) {
            mListRequest?.dispose()
            isLoadMore = false
            // Undoes the increment from the load-more listener, so paging stays in step with what
            // is actually shown.
            mPage--
            findViewById<SmartRefreshLayout>(R.id.srlMain).finishLoadMore()
        }
    }

    /**
     * Disposes both requests, so their callbacks do not touch views after the activity has been
     * torn down.
     */
    override fun onDestroy() {
        mCateRequest?.dispose()
        mListRequest?.dispose()
        super.onDestroy()
    }
}
