/*
 * Builds and runs the home screen. It fetches a server module list from "client/index/index" and
 * turns it into views inside llModule. The same response also sets up the header, background,
 * floating buttons and a timed barrage. Startup waits on the "showPrivacyProtocol" flag kept in
 * Hawk; once that is cleared or accepted, initData loads modules and starts location, and every
 * location fix or picked address stores its coordinates in the fields and in Api, then reloads.
 * Rebuilt modules register list refreshers that onResume and onHiddenChanged replay, and barrage
 * entries pass through barrageChannel to a single display loop.
 */
package com.dorronor.waimai.home.fragment

import android.Manifest
import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.common.model.ActivityDataInfo
import com.dorronor.common.model.HongbaoData
import com.dorronor.common.model.HpLifeRecommendBean
import com.dorronor.common.model.HpNewsRecommend
import com.dorronor.common.model.LifeComponent
import com.dorronor.common.model.NewsComponent
import com.dorronor.common.model.PrivacyProtocolInfoBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.DownUtils
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.callPhone
import com.dorronor.common.utils.getStatusBarHeight
import com.dorronor.common.utils.initThirdLibrary
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.mall.model.BaseItems
import com.dorronor.mall.model.GoodsBean
import com.dorronor.mall.model.HpActivityBean
import com.dorronor.mall.model.HpBackgroundBean
import com.dorronor.mall.model.HpBannerBean
import com.dorronor.mall.model.HpBargainBean
import com.dorronor.mall.model.HpBarrageBean
import com.dorronor.mall.model.HpBarrageItemBean
import com.dorronor.mall.model.HpCategoryBean
import com.dorronor.mall.model.HpGoodsBean
import com.dorronor.mall.model.HpGroupBuyBean
import com.dorronor.mall.model.HpHeaderBean
import com.dorronor.mall.model.HpKeywordBean
import com.dorronor.mall.model.HpRecommendBean
import com.dorronor.mall.model.HpRecommendProduct
import com.dorronor.mall.model.HpRecommendShop
import com.dorronor.mall.model.HpRushBuyBean
import com.dorronor.mall.model.HpShopBean
import com.dorronor.mall.model.ShopListBean
import com.dorronor.mall.utils.HpJsonParser
import com.dorronor.mall.utils.HpModuleParser
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.NewSearchActivity
import com.dorronor.waimai.activity.ShopCartActivity
import com.dorronor.waimai.dialog.CallDialog
import com.dorronor.waimai.dialog.HuoDongDialog
import com.dorronor.waimai.dialog.ImageAdDialog
import com.dorronor.waimai.dialog.RedPacketDialog
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.listener.AppBarStateChangeListener
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.HomeGonggaoBean
import com.dorronor.waimai.model.HomeHongbaoBean
import com.dorronor.waimai.model.HomeShopItems
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.MyDisCountGoodsBean
import com.dorronor.waimai.model.QrcodeCfg
import com.dorronor.waimai.utils.PermissionUtil
import com.dorronor.waimai.utils.ScreenUtils
import com.dorronor.waimai.utils.TencentAddressSearchHelper
import com.dorronor.waimai.utils.TencentLocationHelper
import com.dorronor.waimai.widget.PermissionNotifyDialog
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_new_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Home screen fragment. It receives AMap location and POI callbacks and its own scroll events. Its
 * coroutine scope is MainScope, so each launch runs on the main thread, and cancel() in onDestroy
 * stops the barrage producer and consumer coroutines together.
 */
class NewHomeFragment : Fragment(), AMapLocationListener, PoiSearch.OnPoiSearchListener, NestedScrollView.OnScrollChangeListener, CoroutineScope by MainScope() {
    private val TAG = NewHomeFragment::class.java.canonicalName
    /**
     * Request code for the system screen that allows installing unknown apps; onActivityResult
     * uses it to retry installing apkFile.
     */
    private val REQUEST_UNKNOWN_SOURCE_CODE = 18
    private var rlAddress: RelativeLayout? = null
    private var rlSearchBox: RelativeLayout? = null
    private var rlSearchBar: RelativeLayout? = null
    private var tvAddress: TextView? = null
    private lateinit var mGpsLocation: AMapLocationClient
    private lateinit var mGpsLocationOps: AMapLocationClientOption
    private var mTencentLocationHelper: TencentLocationHelper? = null
    private var mTencentAddressSearchHelper: TencentAddressSearchHelper? = null
    /**
     * 112dp in pixels, set in onViewCreated; onScrollChange never lets the short search bar shrink
     * below this width.
     */
    private var mSearchBarWidth = 0f
    /**
     * Toolbar height of 44dp in pixels, set by configSearchBar. Module parsers receive it, so any
     * module listed before "header" gets the previous value, which is 0 on the first load.
     */
    private var mHeight = 0
    private val mBarrageTimer = RequestBarrageTimer()
    /**
     * City code passed to the header setup. An AMap fix sets it from the location, a Tencent fix
     * sets it to "", and a picked address sets it from the "cityCode" extra or "".
     */
    private var mCityCode = "0"
    /**
     * mLng and mLat are copied into Api.LON and Api.LAT every time they change; both stay 0.0
     * until a fix or a picked address arrives.
     */
    private var mLng = 0.0
    private var mLat = 0.0
    /**
     * Set by the "loginSuccess" event and consumed the next time the fragment is shown, which then
     * requests red packets.
     */
    private var loginFlag = false
    /**
     * Address chosen in ReceivingAddressActivity; configSearchBar reuses it when a rebuilt
     * header's address text is empty.
     */
    private var selectAddress: String? = null
    /**
     * City id for which red packets were last requested; after a module load, a different
     * Api.CITY_ID triggers requestRedPackage and is stored here.
     */
    private var preCityId: String? = null
    /**
     * Downloaded update kept while the user is sent to the unknown-sources settings screen, so the
     * install can be retried on return.
     */
    private var apkFile: File? = null
    /**
     * Set by requestRedPackage in place of a network call while the privacy flag is still true.
     */
    private var shouldRequestRedPackage: Boolean = false
    /**
     * UNLIMITED capacity means send never suspends, so queued batches pile up here and are drained
     * one by one by the loop in startShowBarrage.
     */
    val barrageChannel: Channel<HpBarrageItemBean.ItemsBean> = Channel(Channel.UNLIMITED)
    /**
     * Refreshers for list adapters of the current modules. initModule clears and refills it, and
     * onResume and onHiddenChanged call each entry.
     */
    private val updateListListeners: ArrayList<UpdateListListener> = ArrayList()
    // The header's app bar listener, removed when the header is built again.
    private var mHeaderOffsetListener: AppBarLayout.OnOffsetChangedListener? = null

    companion object {
        /**
         * Request code for ReceivingAddressActivity; the result carries address, cityCode, lng and
         * lat.
         */
        private const val REQUEST_ADDRESS = 0x123
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life and unregistered in onDestroy, so events also
        // arrive while the fragment is hidden.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels the coroutine scope, which ends the barrage send and display loops; the
        // CountDownTimer is not a coroutine and must be cancelled on its own.
        cancel()
        mBarrageTimer.cancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_new_home, container, false)
    }

    @SuppressLint("SetTextI18n")
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // The cart count is refreshed only while the cart button is visible, which happens when a
        // "shop" module with from other than "all" was built.
        if (event.message == WaiMai_HomeFragment.REFRESH_SHOPITEM) {
            if (fb_shop_car.visibility == View.VISIBLE) {
                updateCommodityCount()
            }
        } else if ("loginSuccess" == event.message) {
            // Only records the login here; the red packet request waits until onHiddenChanged
            // reports that the fragment is shown.
            loginFlag = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding equals the status bar size, so the app bar content starts below the status
        // bar.
        appBarLayout.setPadding(lyRoot.left, ScreenUtils.getStatusBarSize(requireActivity()), lyRoot.right, lyRoot.bottom)
        // Converts 112dp to pixels; for example, a density of 3 gives 336 px.
        mSearchBarWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112f, resources.displayMetrics)
        srlMain.setEnableLoadMore(false)
        nsvMain.addOnScrollChangeListener(this)
        // Only pull-to-refresh is enabled, and it reloads the whole module list; the refresh
        // spinner is finished in both callbacks of requestModule.
        srlMain.setOnRefreshListener {
            requestModule()
        }
        tv_locate.setOnClickListener {
            goReceivingAddress()
        }
        tv_reload.setOnClickListener {
            // The reload button retries location and allows the permission dialog, which
            // startLocation still shows only once.
            startLocation(true)
        }
        // The display loop starts before any data arrives, so entries queued later by
        // configBarrage or the timer are shown as they come.
        startShowBarrage()
        checkUpdate()
        // The flag defaults to true. While it is true, the privacy dialog appears first and
        // initData runs only from that dialog's accept callback.
        if (Hawk.get("showPrivacyProtocol", true)) {
            requestPrivacyProtocol()
        } else {
            initData()
        }
    }

    /**
     * Asks DownUtils for an app update without forcing it. On Android O and later, installing
     * needs the unknown-sources permission; without it, the settings screen opens and the file is
     * kept for onActivityResult.
     */
    private fun checkUpdate() {
        context?.let { context ->

            DownUtils.getAppver(context, false) { file ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (context.packageManager.canRequestPackageInstalls()) {
                        DownUtils.installApk(context, file)
                    } else {
                        Toast.makeText(context, getString(R.string.请设置允许安装未知来源软件), Toast.LENGTH_SHORT)
                            .show()
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(intent, REQUEST_UNKNOWN_SOURCE_CODE)
                        // The file is stored after the settings screen is started; this still
                        // works because the result is delivered later, through onActivityResult.
                        apkFile = file
                    }
                } else {
                    DownUtils.installApk(context, file)
                }
            }
        }
    }

    private fun onLocationPermissionDenied() {
        val appName = getString(R.string.app_name)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.定位权限)
            .setMessage(getString(R.string.permission_tip, appName))
            .setPositiveButton(R.string.手动定位) { dialogInterface, i ->
                goReceivingAddress()
                dialogInterface.dismiss()
            }
            .setCancelable(false)
            .create()

        dialog.setOnShowListener {
            dialog.findViewById<TextView>(DialogInterface.BUTTON_POSITIVE)
                ?.setTextColor(Color.parseColor("#14AAE4"))
        }

        dialog.show()
    }


    /**
     * Opens the address picker with "location_by_self" set; the chosen address comes back through
     * onActivityResult under REQUEST_ADDRESS.
     */
    private fun goReceivingAddress() {
        val intent = Intent(context, ReceivingAddressActivity::class.java)
        intent.putExtra("location_by_self", true)
        startActivityForResult(intent, REQUEST_ADDRESS)
    }

    @SuppressLint("SetTextI18n")
    override fun onLocationChanged(location: AMapLocation) {
        // An AMap errorCode of 0 means success. The fix hides the failure banner, stores the city
        // code and coordinates in fields and Api, and reloads the modules.
        if (location.errorCode == 0) {
            location_failed.visibility = View.GONE
            mCityCode = location.cityCode
            mLng = location.longitude
            Api.LON = mLng
            mLat = location.latitude
            Api.LAT = mLat
            requestModule()
        } else {
            // On failure, the banner is shown and MainActivity.initialSuccessful() is still
            // called, as on the other end paths of loading.
            location_failed.visibility = View.VISIBLE
            (activity as? MainActivity)?.initialSuccessful()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPrivacyProtocol() {
        // Fetches the privacy texts. Success with data uses the server intro and both links,
        // success without data shows nothing, and failure shows the dialog with the default
        // string-resource content.
        HttpUtils.postUrlWithBaseResponse(context, "magic/privacy_policy", "", false, object : OnRequestSuccess<BaseResponse<PrivacyProtocolInfoBean>>() {
            override fun onSuccess(url: String?, data: BaseResponse<PrivacyProtocolInfoBean>?) {
                super.onSuccess(url, data)
                data?.data?.let {
                    showPrivacyProtocolDialog(it.intro, it.link, it.privacy_policy)
                }
            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
                showPrivacyProtocolDialog()
            }
        })
    }

    /**
     * On accept, the dialog callback initializes third-party libraries (only while a context
     * exists) and then runs initData.
     */
    private fun showPrivacyProtocolDialog(content: String? = getString(R.string.default_privacy_protocol_content), link: String? = null, privacyLink: String? = null) {
        PrivacyProtocolDialog(requireContext(), content, link, privacyLink) {
            context?.let {
                initThirdLibrary(it)
            }
            initData()
        }.show()
    }

    @Throws(Exception::class)
    private fun initLocation() {
        // The AMap privacy agree and show calls are made before the client is created. The client
        // takes one high-accuracy fix and reports it to onLocationChanged.
        AMapLocationClient.updatePrivacyAgree(requireContext(), true)
        AMapLocationClient.updatePrivacyShow(requireContext(), true, true)
        mGpsLocation = AMapLocationClient(context)
        mGpsLocationOps = AMapLocationClientOption()
        mGpsLocationOps.isOnceLocation = true
        mGpsLocationOps.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mGpsLocation.setLocationOption(mGpsLocationOps)
        mGpsLocation.setLocationListener(this)
    }

    /**
     * Posts to the index endpoint on an io thread and handles the JSON on the main thread. Build
     * errors are caught so the refresh spinner still finishes; a network error finishes it and
     * logs the message.
     */
    private fun requestModule() {
        HttpUtils.postWithObserver("client/index/index", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                try {
                    initModule(it)
                    // For example, the first load has preCityId null; if Api.CITY_ID is "5", red
                    // packets are requested and "5" is stored, so later refreshes in the same city
                    // skip the request.
                    if (preCityId != Api.CITY_ID) {
                        preCityId = Api.CITY_ID
                        requestRedPackage()
                    }
                }  catch (e: Exception) {
                    e.printStackTrace()
                    (activity as? MainActivity)?.initialSuccessful()
                }
                // The failure banner is hidden after any successful response, even one whose
                // module build threw.
                location_failed.visibility = View.GONE
                srlMain.finishRefresh()
            }, {
                srlMain.finishRefresh()
                Log.e(TAG, it.message.toString())
            })
    }

    /**
     * Rebuilds the whole module area from one response. Views and refreshers are cleared, then
     * each module in the list is parsed with Gson and either added to llModule or used to
     * configure existing views.
     */
    private fun initModule(json: String) {
        // Ends any touch or fling nested scroll that nsvMain has with the old refresh layout
        // before its views are removed.
        llModule.findViewById<SmartRefreshLayout>(com.lzwwm.waimai.R.id.srlMain)?.let {
            nsvMain.onStopNestedScroll(it, ViewCompat.TYPE_TOUCH)
            nsvMain.onStopNestedScroll(it, ViewCompat.TYPE_NON_TOUCH)
        }
        llModule.removeAllViews()
        // Cleared with the views so that refreshers of removed lists are dropped; the waimai_shop
        // and shop modules add new ones below.
        updateListListeners.clear()
        val gson = Gson()
        // listItem is the ordered module list. elements maps keys such as "qrcodeCfg", "barrage",
        // "product", "waimai" and "mall" to the raw JSON data that some modules read.
        val listItem = HpJsonParser.parse(json)
        val elements = HpJsonParser.parseListItem(json)
        // Hidden by default; only a "shop" module whose from is not "all" shows it again.
        fb_shop_car.visibility = View.GONE
        val qrcodeCfgJson = elements["qrcodeCfg"]
        val qrCodeCfg = qrcodeCfgJson?.let { gson.fromJson(qrcodeCfgJson, QrcodeCfg::class.java)}
        // Only status "1" shows the QR icon; tapping it opens a dialog with the config's title,
        // intro and qrcode.
        if (qrCodeCfg?.status == "1") {
            iv_qr_code.visibility = View.VISIBLE
            Glide.with(requireContext()).asBitmap().load(qrCodeCfg.icon).into(iv_qr_code)
            iv_qr_code.setOnClickListener {
                ImageAdDialog(requireContext(), qrCodeCfg.title, qrCodeCfg.intro, qrCodeCfg.qrcode).show()
            }
        }
        // The customer-service button is evaluated again on every load from Api.KEFU_PHONE.
        callKefuPhone()
        // Modules are handled in server order, and unknown module names are skipped. An exception
        // in any module stops the loop; requestModule catches it, so the modules after it are not
        // added.
        listItem.forEach {
            when (it.module) {
                "waimai_shop" -> {
                    // The refresher is registered only when the parsed view is itself a
                    // RecyclerView with an adapter.
                    val bean = gson.fromJson(it.element, HpRecommendShop::class.java)
                    val view = HpModuleParser.parseRecommendShop(llModule, bean)
                    (view as? RecyclerView)?.adapter?.let { adapter ->
                        updateListListeners.add(object : UpdateListListener {
                            override fun onUpdateList() {
                                adapter.notifyDataSetChanged()
                            }
                        })
                    }
                    llModule.addView(view)
                }
                "activity" -> {
                    val bean = gson.fromJson(it.element, HpActivityBean::class.java)
                    llModule.addView(HpModuleParser.parseActivity(llModule, bean))
                }
                "banner" -> {
                    val bean = gson.fromJson(it.element, HpBannerBean::class.java)
                    llModule.addView(HpModuleParser.parseBanner(llModule, bean))
                }
                "background" -> {
                    val bean = gson.fromJson(it.element, HpBackgroundBean::class.java)
                    configBackground(bean)
                }
                "fixbox" -> {
                    val hongbao = gson.fromJson(it.element, HomeHongbaoBean::class.java)
                    // Only open "1" shows the floating image. It uses the first content entry's
                    // banner, and tapping it routes to that entry's advlink.
                    if ("1" == hongbao.open) {
                        fb_hongbao.visibility = View.VISIBLE
                        hongbao.content.let { hongbaoContent ->
                            Utils.LoadUrlImage(context, hongbaoContent[0].banner, iv_home_hongbao)
                            iv_home_hongbao.setOnClickListener { v ->
                                JHRoute.route(hongbaoContent[0].advlink)
                            }
                        }
                    } else {
                        fb_hongbao.visibility = View.GONE
                    }
                }
                "newstuijian" -> {
                    val newsRecommend = gson.fromJson(it.element, HpNewsRecommend::class.java)
                    llModule.addView(HpModuleParser.parseNewsRecommend(llModule, newsRecommend))
                }
                "header" -> {
                    val searchBean = gson.fromJson(it.element, HpHeaderBean::class.java)
                    // The header gets the current coordinates and city code, which it uses to fill
                    // the address text.
                    configSearchBar(searchBean, mLng, mLat, mCityCode)
                }
                "waimai_product" -> {
                    val shop = gson.fromJson(it.element, HpRecommendProduct::class.java)
                    llModule.addView(HpModuleParser.parseRecommendProduct(llModule, shop))
                }
                "tuijian" -> {
                    val recommend = gson.fromJson(it.element, HpRecommendBean::class.java)
                    llModule.addView(HpModuleParser.parseRecommend(llModule, recommend))
                }
                "keyword" -> {
                    val hotSearchKey = gson.fromJson(it.element, HpKeywordBean::class.java)
                    llModule.addView(HpModuleParser.parseHotSearchKey(llModule, hotSearchKey))
                }
                "lifetuijian" -> {
                    val lifeRecommend = gson.fromJson(it.element, HpLifeRecommendBean::class.java)
                    llModule.addView(HpModuleParser.parseLifeRecommend(llModule, lifeRecommend))
                }
                "pintuan" -> {
                    val groupBuy = gson.fromJson(it.element, HpGroupBuyBean::class.java)
                    llModule.addView(HpModuleParser.parseGroupBuy(llModule, groupBuy))
                }
                "barrage" -> {
                    val barrage = gson.fromJson(it.element, HpBarrageBean::class.java)
                    // The module element gives the display style, and elements["barrage"] gives
                    // the first batch of entries; a missing batch still starts the timer.
                    val barrageItem: BaseItems<HpBarrageItemBean.ItemsBean>? = elements["barrage"]?.let { data ->
                        gson.fromJson(data, object : TypeToken<BaseItems<HpBarrageItemBean.ItemsBean>>() {}.type)
                    }
                    configBarrage(barrage, barrageItem?.items)
                }
                "product" -> {
                    // The product data comes from elements["product"] and is null when that key is
                    // absent.
                    val commodityItem: GoodsBean? = elements["product"]?.let { data -> gson.fromJson(data, GoodsBean::class.java) }
                    val goods = gson.fromJson(it.element, HpGoodsBean::class.java)
                    llModule.addView(HpModuleParser.parseGoods(llModule, goods, mHeight, getStatusBarHeight(requireActivity()), commodityItem))
                }
                "cut" -> {
                    val group = gson.fromJson(it.element, HpBargainBean::class.java)
                    llModule.addView(HpModuleParser.parseBargain(llModule, group))
                }
                "cate" -> {
                    val hpCate = gson.fromJson(it.element, HpCategoryBean::class.java)
                    llModule.addView(HpModuleParser.parseCategory(llModule, hpCate))
                }
                "news" -> {
                    val newsComponent = gson.fromJson(it.element, NewsComponent::class.java)
                    llModule.addView(HpModuleParser.parseNewsComponent(llModule, newsComponent, mHeight, getStatusBarHeight(requireActivity())))
                }
                "shop" -> {
                    // A shop module can receive both waimai and mall list data; either one is null
                    // when its key is missing.
                    val merchantItems: HomeShopItems? = elements["waimai"]?.let { data -> gson.fromJson(data, HomeShopItems::class.java) }
                    val shopList: ShopListBean? = elements["mall"]?.let { data -> gson.fromJson(data, ShopListBean::class.java) }
                    val shopBean = gson.fromJson(it.element, HpShopBean::class.java)
                    // Any from other than "all" shows the cart button, loads its count badge and
                    // opens ShopCartActivity on tap.
                    if ("all" != shopBean.from) {
                        fb_shop_car.visibility = View.VISIBLE
                        updateCommodityCount()
                        fb_shop_car.setOnClickListener {
                            startActivity(Intent(context, ShopCartActivity::class.java))
                        }
                    } else {
                        fb_shop_car.visibility = View.GONE
                    }
                    val view = HpModuleParser.parseShop(llModule, shopBean, mHeight, getStatusBarHeight(requireActivity()), merchantItems, shopList)
                    val rvShops = view.findViewById<RecyclerView>(R.id.rvShops)
                    // The refresher uses safe calls, so a view without rvShops or without an
                    // adapter makes it do nothing.
                    updateListListeners.add(object : UpdateListListener {
                        override fun onUpdateList() {
                            rvShops?.adapter?.notifyDataSetChanged()
                        }
                    })
                    llModule.addView(view)
                }
                "qiang" -> {
                    val rushBuy = gson.fromJson(it.element, HpRushBuyBean::class.java)
                    llModule.addView(HpModuleParser.parseRushBuy(llModule, rushBuy))
                }
                "gonggao" -> {
                    val gonggaoBean = gson.fromJson(it.element, HomeGonggaoBean::class.java)
                    llModule.addView(HpModuleParser.parserGonggao(llModule, gonggaoBean))
                }
                "waimai_discount" -> {
                    val bean = gson.fromJson(it.element, MyDisCountGoodsBean::class.java)
                    val view = HpModuleParser.parseDisCountGoods(llModule, bean)
                    llModule.addView(view)
                }
                "lifelist" -> {
                    val lifeComponent = gson.fromJson(it.element, LifeComponent::class.java)
                    llModule.addView(HpModuleParser.parseLifeComponent(llModule, lifeComponent, nsvMain))
                }
            }
        }
        (activity as? MainActivity)?.initialSuccessful()
    }

    /**
     * Refreshes the lists of the current modules, since data such as the cart may have changed
     * while away.
     */
    override fun onResume() {
        super.onResume()
        updateListListeners.forEach {
            it.onUpdateList()
        }
        // Shows Api.address when it is non-empty and differs from the header text, so changes made
        // elsewhere through Api.address appear here.
        if (!Api.address.isNullOrEmpty()) {
            if (Api.address != tvAddress?.text?.toString()) {
                tvAddress?.text = Api.address
            }
        }
    }


    /**
     * Called when the fragment is shown or hidden without being recreated. On show, lists are
     * refreshed and a pending login triggers one red packet request.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e(TAG, "hidden:${hidden}")
        if (!hidden) {
            updateListListeners.forEach {
                it.onUpdateList()
            }
            if (loginFlag) {
                onLoginStateChange(true)
                loginFlag = false
            }
        }
    }

    private fun onLoginStateChange(loginState: Boolean) {
        if (loginState) {
            requestRedPackage()
        }
    }


    /**
     * While the privacy flag is true, it only sets shouldRequestRedPackage. Otherwise a red packet
     * dialog, if any, comes first and requestActivityInfo runs when it is dismissed, or at once
     * when there are no red packets. A failed request shows neither dialog.
     */
    private fun requestRedPackage() {
        if (Hawk.get("showPrivacyProtocol", true)) {
            shouldRequestRedPackage = true
        } else {
            HttpUtils.postUrlWithBaseResponse(context, "client/waimai/index/getTjHongbao", "", false, object : OnRequestSuccess<BaseResponse<HongbaoData>>() {
                override fun onSuccess(url: String?, data: BaseResponse<HongbaoData>?) {
                    super.onSuccess(url, data)
                    // The dialog needs a non-empty item list and an attached context; an empty
                    // list moves straight on to the activity popup.
                    if (data?.data?.getHongBao()?.items?.isNotEmpty() == true && context != null) {
                        RedPacketDialog(context!!, data.data.getHongBao()).run {
                            show()
                            setOnDismissListener {
                                requestActivityInfo()
                            }
                        }
                    } else {
                        requestActivityInfo()
                    }
                }

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    e?.printStackTrace()
                }
            })
        }
    }

    /**
     * Shows the activity dialog only if the response has items and the fragment still has a
     * context; failures are only logged.
     */
    private fun requestActivityInfo() {
        HttpUtils.postUrlWithBaseResponse(context, "client/waimai/popup/getPopupHuodong", "", false, object : OnRequestSuccess<BaseResponse<ActivityDataInfo>>() {
            override fun onSuccess(url: String?, data: BaseResponse<ActivityDataInfo>?) {
                super.onSuccess(url, data)
                if (data?.data?.getHuodong()?.getItems()?.isNotEmpty() == true && context != null) {
                    HuoDongDialog(context!!, data.data.getHuodong()).show()
                }
            }

            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                e?.printStackTrace()
            }
        })
    }


    /**
     * Colors arrive as hex without '#': "FF5500" becomes "#FF5500" for the root and is kept in
     * Api.backgroundColor. An empty color or image field leaves that part unchanged.
     */
    private fun configBackground(hpBackgroundBean: HpBackgroundBean) {
        if (!TextUtils.isEmpty(hpBackgroundBean.background_color)) {
            lyRoot.setBackgroundColor(Color.parseColor("#${hpBackgroundBean.background_color}"))
            Api.backgroundColor = hpBackgroundBean.background_color
        }
        if (!TextUtils.isEmpty(hpBackgroundBean.background)) {
            Glide.with(this)
                .asBitmap()
                .load(hpBackgroundBean.background)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val drawable =
                            BitmapDrawable(this@NewHomeFragment.resources, resource)
                        // The image height is scaled to the screen width with the same aspect
                        // ratio: a 750x300 bitmap on a 1080 px wide screen gives 300/750*1080 =
                        // 432 px.
                        val scaleW = resources.displayMetrics.widthPixels
                        val scaleH = drawable.intrinsicHeight * 1.0f / drawable.intrinsicWidth * scaleW
                        val params = ivBackground.layoutParams
                        params.height = scaleH.toInt()
                        ivBackground.layoutParams = params
                        ivBackground.setImageDrawable(drawable)
                    }
                })
        }
    }

    /**
     * Rebuilds the header from the header module. defaultX chooses one of four layouts; the chosen
     * view fills the address field and search click handlers, and the address text comes from
     * selectAddress, the missing-permission string or a reverse geocode.
     */
    private fun configSearchBar(searchBean: HpHeaderBean, lng: Double, lat: Double, cityCode: String) {
        mHeight =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
        toolBarLayout.minimumHeight = mHeight
        toolBarLayout.removeAllViews()
        // The previous header's listener is removed before a new one is added, so repeated
        // refreshes do not stack listeners that point at removed views.
        appBarLayout.removeOnOffsetChangedListener(mHeaderOffsetListener)
        var view: View? = null
        // Only "long_so_two" and "have_weather" add an app bar offset listener. Any other defaultX
        // adds no view, but the address and click setup below still runs.
        when (searchBean.defaultX) {
            "long_so_two" -> {
                Log.e("view", "so_long")
                view = LayoutInflater.from(context).inflate(R.layout.search_box_1_2, toolBarLayout, false)
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    appBarLayout.background = ColorDrawable(Color.parseColor("#${searchBean.background_color}"))
                }
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                val flBackground = view.findViewById<FrameLayout>(R.id.fl_background)
                rlAddress = view.findViewById(R.id.rl_address)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBox = view.findViewById(R.id.rl_search_box)
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))
                Glide.with(requireContext()).asBitmap().load(searchBean.arrowd).into(ivArrowDown)
                Glide.with(requireContext()).asBitmap().load(searchBean.location).into(ivLocation)
                tvSearch?.text = searchBean.so_title
                appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                    // Fades the expanded header parts out while the app bar collapses
                    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                        // For example, a totalScrollRange of 200 and a verticalOffset of -50 give
                        // a fraction of 0.25, so the background and address block get alpha 0.75
                        // and reach 0 when fully collapsed. A zero range returns early to avoid
                        // dividing by zero.
                        val totalScrollRange = appBarLayout.totalScrollRange
                        if (totalScrollRange == 0) {
                            return
                        }
                        val fraction = Math.abs(verticalOffset) * 1f / totalScrollRange
                        flBackground?.alpha = 1 - fraction
                        view?.findViewById<View>(R.id.rl_address)?.alpha = 1 - fraction
                    }
                }.also { mHeaderOffsetListener = it })
            }
            "short_so" -> {
                Log.e("view", "so_short")
                view = LayoutInflater.from(context).inflate(R.layout.search_box_2, toolBarLayout, false)
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    view.setBackgroundColor(Color.parseColor("#${searchBean.background_color}"))
                }
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBar = view.findViewById(R.id.rl_search_bar)
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))
                Glide.with(requireContext()).asBitmap().load(searchBean.arrowd).into(ivArrowDown)
                Glide.with(requireContext()).asBitmap().load(searchBean.location).into(ivLocation)
                tvSearch.text = searchBean.so_title
            }
            "long_so" -> {
                Log.e("view", "so_long")
                view = LayoutInflater.from(context).inflate(R.layout.search_box_1, toolBarLayout, false)
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = view.findViewById(R.id.rl_address)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBox = view.findViewById(R.id.rl_search_box)
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))
                Glide.with(requireContext()).asBitmap().load(searchBean.arrowd).into(ivArrowDown)
                Glide.with(requireContext()).asBitmap().load(searchBean.location).into(ivLocation)
                tvSearch.text = searchBean.so_title
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    appBarLayout.background = ColorDrawable(Color.parseColor("#${searchBean.background_color}"))
                }
            }
            "have_weather" -> {
                Log.e("view", "have_weather")
                val weather = searchBean.weather
                view = LayoutInflater.from(context).inflate(R.layout.search_box_3, toolBarLayout, false)
                if (!TextUtils.isEmpty(searchBean.background_color)) {
                    view.setBackgroundColor(Color.parseColor("#${searchBean.background_color}"))
                }
                val tvSearch = view.findViewById<TextView>(R.id.tv_search)
                val ivLocation = view.findViewById<ImageView>(R.id.iv_location)
                val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
                rlAddress = view.findViewById(R.id.rl_address)
                tvAddress = view.findViewById(R.id.tv_address)
                rlSearchBox = view.findViewById(R.id.rl_search_box)
                tvSearch.text = searchBean.so_title
                tvAddress?.setTextColor(Color.parseColor("#${searchBean.color}"))
                Glide.with(requireContext()).asBitmap().load(searchBean.arrowd).into(ivArrowDown)
                Glide.with(requireContext()).asBitmap().load(searchBean.location).into(ivLocation)
                val ivWeather = view.findViewById<ImageView>(R.id.iv_weather)
                Glide.with(requireContext()).asBitmap().load(weather.icon).into(ivWeather)
                val tvDegree = view.findViewById<TextView>(R.id.tv_degree)
                tvDegree.text = weather.temperature
                tvDegree.setTextColor(Color.parseColor("#${searchBean.color}"))
                val tvWeather = view.findViewById<TextView>(R.id.tv_weather)
                tvWeather.text = weather.title
                tvWeather.setTextColor(Color.parseColor("#${searchBean.color}"))
                val tvAirQuality = view.findViewById<TextView>(R.id.tv_air_quality)
                tvAirQuality.text = weather.indicator
                tvAirQuality.setTextColor(Color.parseColor("#${searchBean.color}"))
                // The address block is fully opaque only in the EXPANDED state and invisible in
                // every other state reported by AppBarStateChangeListener.
                appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                    override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                        if (state == State.EXPANDED) {
                            rlAddress?.alpha = 1f
                        } else {
                            rlAddress?.alpha = 0f
                        }
                    }
                }.also { mHeaderOffsetListener = it })
            }
            else -> {
            }
        }
        // Applied to the root of whichever layout was inflated, after the style-specific
        // background handling above.
        if (!TextUtils.isEmpty(searchBean.background_color)) {
            view?.setBackgroundColor(Utils.parseColor(searchBean.background_color))
        }
        view?.let { toolBarLayout.addView(it) }

        // A picked address is reused only when the new header's text is empty. Otherwise, missing
        // fine-location permission shows the manual-location string, and granted permission
        // reverse geocodes the coordinates passed in.
        if (!TextUtils.isEmpty(selectAddress) && TextUtils.isEmpty(tvAddress?.text.toString())) {
            tvAddress?.text = selectAddress
            Api.address = selectAddress
        } else {
            if (PermissionUtil.lacksPermissions(activity, locationPermissions)) {
                tvAddress?.text = getString(R.string.手动定位)
            } else {
                tencentSearchAddress(lng, lat)
            }
        }

        tvAddress?.setOnClickListener {
            goReceivingAddress()
        }


        // so "waimai" opens NewSearchActivity, while "mall" or "life" opens the mall search; any
        // other value ignores the tap. The short bar below uses the same rule.
        rlSearchBox?.setOnClickListener { v ->
            when (searchBean.so) {
                "waimai" -> {
                    val intent = Intent()
                    intent.setClass(v.context, NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall", "life" -> {
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }

        rlSearchBar?.setOnClickListener { v ->
            when (searchBean.so) {
                "waimai" -> {
                    val intent = Intent()
                    intent.setClass(v.context, NewSearchActivity::class.java)
                    startActivity(intent)
                }
                "mall", "life" -> {
                    startActivity(MallSearchActivity.buildIntent(requireContext()))
                }
            }
        }
    }

    /**
     * AMap POI search with an empty keyword, a type filter of three categories separated by '|',
     * and the given city code. LatLonPoint takes latitude first, and results arrive in
     * onPoiSearched.
     */
    @Throws(AMapException::class)
    private fun searchPoi(pLng: Double, pLat: Double, pCityCode: String) {
        val query = PoiSearch.Query(
            "",
            "学校|商务住宅|门牌信息",
            pCityCode
        )
        val poiSearch = PoiSearch(context, query)
        // The search is limited to a 3000 metre radius around the point.
        poiSearch.bound = PoiSearch.SearchBound(
            LatLonPoint(pLat, pLng),
            3000
        )
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    /**
     * An empty result shows the R.string.正在定位 text; otherwise the first POI's title is used.
     * Either way the shown text becomes Api.address, and rCode is not checked.
     */
    override fun onPoiSearched(result: PoiResult, rCode: Int) {
        tvAddress?.text = if (result.pois.isEmpty()) getString(R.string.正在定位)
        else result.pois.firstOrNull()?.title!!
        Api.address = tvAddress?.text.toString()
    }

    override fun onPoiItemSearched(poiItem: PoiItem, code: Int) {
    }

    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // The background image moves up by the full scroll distance: scrollY 150 gives
        // translationY -150.
        ivBackground.translationY = -scrollY.toFloat()
        if (rlSearchBar != null) {
            // The new width is scrollY divided by the toolbar height, up to 1, times the toolbar's
            // width, and never less than 112dp. Example: scrollY 22 with a toolbar 44 px tall
            // gives 0.5, so a 600 px toolbar gives 300 px. At scrollY 0 the bar is held at 112dp.
            val scrollFraction = scrollY.toFloat() * 1f / toolBarLayout.height
            val params = rlSearchBar?.layoutParams
            val newSearchBarW = (scrollFraction.coerceAtMost(1f) * toolBarLayout.width).coerceAtLeast(mSearchBarWidth)
            params?.width = newSearchBarW.toInt()
            rlSearchBar?.requestLayout()
        }
        // Past 200 px of scroll, the floating buttons animation starts again on every further
        // scroll event.
        if (scrollY > 200) {
            hideShopCar()
        }
    }

    /**
     * Slides ll_rb_floating in from the right to its place while fading it from 0.5 to 1 alpha
     * over 300 ms; fillAfter keeps the final state.
     */
    private fun hideShopCar() {
        val alphaAnimation = AlphaAnimation(0.5f, 1f)
        alphaAnimation.duration = 300
        // The start offset is the screen width minus the cart button's horizontal centre. For
        // example, a 1080 px screen with the button's right at 1040 and width 120 gives 1080 - 980
        // = 100 px.
        val right = fb_shop_car.right - fb_shop_car.width / 2
        val translateAnimationX = TranslateAnimation((ScreenUtils.getScreenSize(context).widthPixels - right).toFloat(), 0f, 0f, 0f)
        translateAnimationX.duration = 300
        val animateSet = AnimationSet(true)
        animateSet.fillAfter = true
        animateSet.addAnimation(alphaAnimation)
        animateSet.addAnimation(translateAnimationX)
        ll_rb_floating.startAnimation(animateSet)
    }


    /**
     * The face icon shows only for show_face "1". Initial entries are queued, then the 60-second
     * timer is started so it fetches more later.
     */
    private fun configBarrage(barrageBean: HpBarrageBean, barrageItems: List<HpBarrageItemBean.ItemsBean>?) {
        ivLogo.visibility = if ("1" == barrageBean.show_face) View.VISIBLE else View.GONE
        barrageItems?.let {
            appendBarrageToChannel(it)
        }
        mBarrageTimer.start()
    }

    /**
     * Parses the JSON inside map, upstream of observeOn, so parsing runs on the io thread and only
     * the queueing runs on the main thread; errors are only logged.
     */
    private fun getBarrage() {
        HttpUtils.postWithObserver("client/index/getBarrage", "")
            .map(object : Function<String, BaseResponse<HpBarrageItemBean>> {
                override fun apply(json: String): BaseResponse<HpBarrageItemBean> {
                    return Gson().fromJson(json, object : TypeToken<BaseResponse<HpBarrageItemBean>>() {}.type)
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baseResponse ->
                baseResponse.data.items?.let { appendBarrageToChannel(it) }
            }, {
                Log.e("error", it.message.toString())
            })
    }

    /**
     * Each batch is sent in order from its own coroutine; with unlimited capacity the sends finish
     * at once, and the display loop drains them.
     */
    private fun appendBarrageToChannel(items: List<HpBarrageItemBean.ItemsBean>) {
        launch {
            items.forEach {
                barrageChannel.send(it)
            }
        }
    }

    /**
     * The only consumer: it shows one entry and then waits 10 s, so three queued entries appear at
     * 0, 10 and 20 s. The loop ends when the scope is cancelled.
     */
    private fun startShowBarrage() {
        launch {
            for (item in barrageChannel) {
                showBarrage(item)
                delay(10000)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showBarrage(item: HpBarrageItemBean.ItemsBean) {
        if (lyBarrage.visibility != View.VISIBLE) {
            lyBarrage.visibility = View.VISIBLE
        }
        lyBarrage.clearAnimation()
        Glide.with(requireContext())
            .asBitmap()
            .load(item.photo)
            .into(ivLogo)
        // The text is the title, a space, format_time and a fixed suffix.
        tvBarrage.text = item.title + " " + item.format_time + "下了单›"
        val objAnimShow = AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_show)
        objAnimShow.setTarget(lyBarrage)
        objAnimShow.start()
        val objAnimHide = AnimatorInflater.loadAnimator(context, R.animator.anim_obj_barrage_hide)
        objAnimHide.startDelay = 4000
        objAnimHide.setTarget(lyBarrage)
        objAnimHide.start()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCommodityCount() {
        ShopCarOperator.getInstance().shopcarCommodityCount.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it > 0) {
                    tv_commodity_count.visibility = View.VISIBLE
                    tv_commodity_count.text = "$it"
                } else {
                    tv_commodity_count.visibility = View.GONE
                }
            }, {
                tv_commodity_count.text = "0"
                tv_commodity_count.visibility = View.GONE
                it.printStackTrace()
            })
    }

    /**
     * Public entry point that reloads the module list the same way as pull-to-refresh.
     */
    fun refreshData() {
        Log.d("dev", "home页面开始刷新数据了...")
        requestModule()
    }


    /**
     * A picked address updates the header text, selectAddress and Api.address. The coordinates
     * default to 0.0 and the city code to "" when extras are missing, then the modules reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                val address = data?.getStringExtra("address")
                val cityCode = data?.getStringExtra("cityCode")
                try {
                    selectAddress = address
                    tvAddress?.text = address
                    Api.address = selectAddress
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mLng = data?.getDoubleExtra("lng", 0.0) ?: 0.0
                Api.LON = mLng
                mLat = data?.getDoubleExtra("lat", 0.0) ?: 0.0
                Api.LAT = mLat
                mCityCode = cityCode ?: ""
                requestModule()
            }
        } else if (requestCode == REQUEST_UNKNOWN_SOURCE_CODE) {
            // The install is retried for any result code, as long as a file was kept and the
            // fragment still has a context.
            val file = apkFile
            if (file != null && context != null) {
                DownUtils.installApk(context!!, file)
            }
        }
    }


    /**
     * Only fine location is checked and requested.
     */
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * With permission, location starts at once. Without it and with needDialog, an explanation
     * dialog offers authorisation or manual location; without needDialog, nothing happens.
     */
    private fun startLocation(needDialog: Boolean) {
        if (PermissionUtil.lacksPermissions(activity, locationPermissions)) {
            if (needDialog) {
                val dialog = PermissionNotifyDialog(context!!)
                // KEY_REQUESTED_LOCATION defaults to true and is set false when the dialog is
                // shown, so the dialog appears once; later calls without permission return here
                // silently.
                if (!Hawk.get<Boolean>("KEY_REQUESTED_LOCATION", true)) {
                    return
                }
                Hawk.put("KEY_REQUESTED_LOCATION", false)
                dialog.setTitleText(getString(R.string.location_permission_title))
                dialog.setDescribeText(getString(R.string.location_permission_describe))
                dialog.setPositiveText(getString(R.string.去授权))
                dialog.setNegativeText(getString(R.string.手动定位))
                dialog.setPermissionNotifyCallback(object : PermissionNotifyDialog.PermissionNotifyCallback {
                    override fun goHandSetLocation() {
                        goReceivingAddress()
                    }

                    override fun goGetPermissions() {
                        requestLocationPermissions()
                    }

                })
                dialog.show()
            }
        } else {
            goLocation()
        }
    }

    /**
     * A grant starts location, a plain denial does nothing, and a denial marked never-ask-again
     * opens the location settings dialog.
     */
    private fun requestLocationPermissions() {
        PermissionUtil.requestLocationPermissions(activity, locationPermissions, object : PermissionListener2 {
            override fun onGranted() {
                goLocation()
            }

            override fun onDenied() {
            }

            override fun onDeniedWithNeverAsk() {
                PermissionUtil.showLocationSettingDialog(activity)
            }
        })
    }

    /**
     * Creates new Tencent helpers and requests a fix. Success clears the city code, stores
     * coordinates in fields and Api and reloads the modules; failure shows the banner and calls
     * initialSuccessful; status updates are ignored.
     */
    private fun goLocation() {
        initTencentMap()
        mTencentLocationHelper!!.startLocation(object : TencentLocationHelper.LocationCallback {
            override fun onLocation(pLastLocation: TencentLocation) {
                location_failed.visibility = View.GONE
                mCityCode = ""
                mLng = pLastLocation.longitude
                Api.LON = mLng
                mLat = pLastLocation.latitude
                Api.LAT = mLat
                requestModule()

            }

            override fun onStatus(status: Boolean, source: String) {

            }

            override fun onLocationFailed(pError: Int, pReason: String?) {
                location_failed.visibility = View.VISIBLE
                (activity as? MainActivity)?.initialSuccessful()
            }
        })
    }

    /**
     * Loads the modules at once with the current state and starts location; a later fix or picked
     * address triggers a second load.
     */
    private fun initData() {
        requestModule()
        startLocation(true)
    }

    /**
     * A 60-second countdown whose ticks do nothing. Each finish restarts it and fetches new
     * barrage entries, so fetching repeats about once a minute until onDestroy cancels it.
     */
    inner class RequestBarrageTimer : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            mBarrageTimer.start()
            getBarrage()
        }

    }

    /**
     * Each call replaces both helpers with new instances tied to the current activity.
     */
    private fun initTencentMap() {
        mTencentLocationHelper = TencentLocationHelper(activity)
        mTencentAddressSearchHelper = TencentAddressSearchHelper(activity)
    }

    /**
     * Reverse geocodes the point with POIs requested; LatLng takes latitude first. The header
     * shows the first POI title or, when there are none, the formatted address, and Api.address
     * copies that text. A failure shows the message as a toast.
     */
    private fun tencentSearchAddress(pLon: Double, pLat: Double) {
        initTencentMap()
        val poiParam = Geo2AddressParam()
        poiParam.location(LatLng(pLat, pLon)).getPoi(true)
        mTencentAddressSearchHelper!!.geo2address(poiParam, object : TencentAddressSearchHelper.SearchCallback {
            override fun onSearchSucceed(pGeo2AddressResultObject: Geo2AddressResultObject) {
                if (pGeo2AddressResultObject.result.pois != null && pGeo2AddressResultObject.result.pois.isNotEmpty()) {
                    if (tvAddress == null) {
                        Api.address = tvAddress?.text.toString()
                        return
                    }
                    tvAddress!!.text = pGeo2AddressResultObject.result.pois.first().title!!
                    Api.address = tvAddress?.text.toString()
                    return
                }
                if (tvAddress != null) {
                    tvAddress!!.text = pGeo2AddressResultObject.result.address!!
                }
                Api.address = tvAddress?.text.toString()
            }

            override fun onSearchFailed(pCode: Int, pMessage: String) {
                ToastUtil.show(pMessage)
            }
        })
    }

    /**
     * The phone button is hidden first and shown only when Api.KEFU_PHONE is non-empty. Tapping it
     * opens a confirm dialog whose positive button calls that number.
     */
    private fun callKefuPhone() {
        iv_phone_call.visibility = View.GONE
        if (!TextUtils.isEmpty(Api.KEFU_PHONE)) {
            iv_phone_call.visibility = View.VISIBLE
            iv_phone_call.setOnClickListener {
                CallDialog(requireContext())
                    .setMessage(Api.KEFU_PHONE)
                    .setTipTitle("拨打客服电话")
                    .setPositiveButton("确定") {
                        callPhone(requireContext(), Api.KEFU_PHONE)
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }


}
