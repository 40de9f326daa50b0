/*
 * Drives NewHomeFragment inside MainActivity against TestBackend, whose "client/index/index"
 * answer is built by index() from header, barrage and fixbox modules plus one module per entry in
 * kinds. start() builds the activity and, unless told otherwise, waits until llModule holds one
 * view per kind. setUp marks the privacy prompt and the location request as done in Hawk; tests
 * that need those dialogs delete the key before start. The tests cover consent, module order,
 * location failure and reload, city picking, each search-box form, red packet and popup order,
 * barrage timing, the cart badge, the service phone, the QR code and the app update.
 */
package com.dorronor.waimai.home.fragment

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorronor.TestBackend
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.mall.activity.MallSearchActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.*
import com.dorronor.waimai.dialog.*
import com.dorronor.waimai.home.activity.ReceivingAddressActivity
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.widget.PermissionNotifyDialog
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_new_home.*
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewHomeFragmentTest {
    private val backend = TestBackend()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * Module kinds in the order the index answer sends them. Each gets an items block titled with
     * its own name, which the order test matches by prefix. The waits count only these, so the
     * header, barrage and fixbox modules add no child to llModule.
     */
    private val kinds = listOf("waimai_shop", "activity", "banner", "newstuijian", "waimai_product", "tuijian", "keyword",
        "lifetuijian", "pintuan", "product", "cut", "cate", "news", "shop", "qiang", "gonggao", "waimai_discount", "lifelist")

    @Before
    fun setUp() {
        // Marks privacy consent and the location request as done, so only tests that delete these
        // keys see those dialogs.
        Hawk.put("showPrivacyProtocol", false)
        Hawk.put("KEY_REQUESTED_LOCATION", false)
        backend.answer("client/index/index", index())
        backend.start()
    }

    @After
    fun tearDown() = backend.stop()

    private fun ok(data: String) = """{"error":"0","data":$data}"""
    /**
     * A block whose title and single item title both start with name.
     */
    private fun items(name: String) = """{"title":"$name","items":[{"title":"$name item"}]}"""
    private fun module(name: String, element: String = items(name)) = """{"module":"$name","element":$element}"""
    /**
     * The header's default field picks the search-box form and its so field picks the search
     * screen. so_title is "so <form>", which the refresh test waits for. Side data (product, mall,
     * waimai, barrage, qrcodeCfg) sits next to the modules.
     */
    private fun index(form: String = "long_so", so: String = "waimai") = ok("""{"city_id":"1","kefu_phone":"4001","modules":[
        ${module("header", """{"default":"$form","so":"$so","so_title":"so $form","color":"333333","weather":{}}""")},
        ${module("barrage", "{}")},${module("fixbox", """{"open":"1","content":[{}]}""")},${kinds.joinToString(",") { module(it) }}],
        "qrcodeCfg":{"status":"1","title":"扫码"},"product":${items("product")},"mall":${items("mall")},
        "waimai":{"items":[{"shop_id":"7","title":"shop item"}]},"barrage":{"items":[{"title":"甲","format_time":"1分钟前"},{"title":"乙"}]}}""")
    private fun sent(path: String) = backend.bodiesOf(path)
    private fun home() = activity.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().first()
    /**
     * Pass false when a dialog holds back loading, as in the privacy and update tests.
     */
    private fun start(loaded: Boolean = true): NewHomeFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (loaded) TestBackend.waitUntil { home().llModule.childCount == kinds.size }
        return home()
    }
    private fun texts(v: View): List<String> {
        // A RecyclerView has children only after layout, so it is measured 999px wide exactly with
        // an unspecified height, then laid out at the measured height.
        if (v is RecyclerView) v.measure(View.MeasureSpec.makeMeasureSpec(999, View.MeasureSpec.EXACTLY), 0).also { v.layout(0, 0, 999, v.measuredHeight) }
        // Collects TextView texts depth-first, in child order.
        return if (v is TextView) listOf(v.text.toString()) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { texts((v as ViewGroup).getChildAt(it)) }
    }
    private fun header(f: NewHomeFragment, id: Int) = f.toolBarLayout.findViewById<TextView>(id)?.text?.toString()
    /**
     * Calls SwipeRefreshLayout's private mListener through reflection, doing what a pull does
     * without a gesture.
     */
    private fun refresh(f: NewHomeFragment) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(f.srlMain) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    /**
     * Takes the next started intent off the queue, so each call sees a new one.
     */
    private fun started() = shadowOf(activity).nextStartedActivity
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun click(id: Int) = dialog().findViewById<View>(id).performClick()

    @Test
    fun privacyDialogOnFirstStartOnly() {
        Hawk.delete("showPrivacyProtocol")
        backend.answer("magic/privacy_policy", ok("""{"intro":"隐私说明","link":"http://l/a"}"""))
        start(false)
        TestBackend.waitUntil { dialog() is PrivacyProtocolDialog }
        assertEquals("隐私说明", dialog().findViewById<TextView>(R.id.tvDialogText).text.toString())
        // While the consent dialog is open, the index is not requested.
        assertTrue(sent("client/index/index").isEmpty())
        click(R.id.tvDialogPositive)
        TestBackend.waitUntil { home().llModule.childCount == kinds.size }
        start()
        // The second start doesn't fetch the policy again, so the consent was stored.
        assertEquals(1, sent("magic/privacy_policy").size)
    }

    @Test
    fun disagreeClosesTheApp() {
        Hawk.delete("showPrivacyProtocol")
        start(false)
        TestBackend.waitUntil { dialog() is PrivacyProtocolDialog }
        click(R.id.tvDialogNegative)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun modulesInOrderWithFixedViews() {
        val f = start()
        kinds.forEachIndexed { i, kind -> assertTrue(kind, texts(f.llModule.getChildAt(i)).first().startsWith(kind)) }
        // The shop module shows its title, "shop item" and the item from the mall side data.
        assertEquals(listOf("shop", "shop item", "mall item"), texts(f.llModule.getChildAt(kinds.indexOf("shop"))))
        listOf(f.fb_hongbao, f.iv_qr_code, f.iv_phone_call).forEach { assertEquals(View.VISIBLE, it.visibility) }
    }

    @Test
    fun locationFailureReloadAndAddress() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both providers are off, so the first reload fails.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { lm.setProviderEnabled(it, false) }
        val f = start()
        f.tv_reload.performClick()
        TestBackend.waitUntil { f.location_failed.visibility == View.VISIBLE }
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location("gps").apply { latitude = 30.5; longitude = 120.1 })
        f.tv_reload.performClick()
        // Waits for an index request with the new latitude and for a header showing the
        // coordinates to four decimals.
        TestBackend.waitUntil { sent("client/index/index").any { "\"lat\":30.5" in it } && header(f, R.id.tv_address) == "30.5000, 120.1000" }
        assertEquals(View.GONE, f.location_failed.visibility)
    }

    @Test
    fun permissionNoteOnceAndPickedCity() {
        Hawk.delete("KEY_REQUESTED_LOCATION")
        val f = start()
        assertTrue(dialog() is PermissionNotifyDialog)
        // With no location, the header shows the manual-location text.
        assertEquals("手动定位", header(f, R.id.tv_address))
        f.tv_locate.performClick()
        val pick = started()
        // A non-numeric lat; the picker returns 0.0 for it, and the 1.0 default below proves the
        // extra was set.
        backend.answer("client/city/items", ok("""{"items":[{"city_name":"杭州","lng":"120.2","lat":"x"}]}"""))
        val picker = Robolectric.buildActivity(ReceivingAddressActivity::class.java, pick).setup().get()
        val rv = picker.findViewById<RecyclerView>(R.id.rvCities)
        TestBackend.waitUntil { texts(rv) == listOf("杭州") }
        rv.getChildAt(0).performClick()
        assertEquals(0.0, shadowOf(picker).resultIntent.getDoubleExtra("lat", 1.0), 0.0)
        // Hands the picker's result back to MainActivity as if the picker had finished.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        TestBackend.waitUntil { sent("client/index/index").any { "\"lng\":120.2" in it } && header(f, R.id.tv_address) == "杭州" }
        start()
        // Only one permission note is shown across both starts.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PermissionNotifyDialog })
    }

    @Test
    fun searchBoxOfEachHeaderFormAfterPullToRefresh() {
        val f = start()
        for ((form, so) in listOf("long_so" to "waimai", "long_so_two" to "mall", "short_so" to "life", "have_weather" to "waimai")) {
            backend.answer("client/index/index", index(form, so))
            refresh(f)
            TestBackend.waitUntil { header(f, R.id.tv_search) == "so $form" }
            // The short_so form has a search bar; the others have a search box.
            f.toolBarLayout.findViewById<View>(if (form == "short_so") R.id.rl_search_bar else R.id.rl_search_box).performClick()
            // so "waimai" opens NewSearchActivity; the others open MallSearchActivity.
            assertEquals((if (so == "waimai") NewSearchActivity::class else MallSearchActivity::class).java.name, started().component?.className)
            if (form == "short_so") {
                // Half the toolbar's height scrolled, twice: the bar is half the toolbar wide.
                repeat(2) { f.onScrollChange(f.nsvMain, 0, f.toolBarLayout.height / 2, 0, 0); shadowOf(Looper.getMainLooper()).idle() }
                assertEquals(f.toolBarLayout.width / 2, f.toolBarLayout.findViewById<View>(R.id.rl_search_bar).layoutParams.width)
            }
        }
    }

    @Test
    fun redPacketThenPopupAndAgainAfterLogin() {
        backend.answer("client/waimai/index/getTjHongbao", ok("""{"hongbao":{"items":[{"title":"满20减5"}]}}"""))
        backend.answer("client/waimai/popup/getPopupHuodong", ok("""{"huodong":{"items":[{"title":"活动"}]}}"""))
        start()
        TestBackend.waitUntil { dialog() is RedPacketDialog }
        // The popup is not requested while the red packet dialog shows; it comes after the dialog
        // is dismissed.
        assertTrue(sent("client/waimai/popup/getPopupHuodong").isEmpty())
        dialog().dismiss()
        TestBackend.waitUntil { dialog() is HuoDongDialog }
        EventBus.getDefault().post(MessageEvent("loginSuccess"))
        listOf(R.id.tvTabMine, R.id.tvTabHome).forEach { activity.findViewById<View>(it).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // A login event, followed by leaving home and returning to it, asks for red packets a
        // second time.
        TestBackend.waitUntil { sent("client/waimai/index/getTjHongbao").size == 2 }
    }

    @Test
    fun barrageInOrderThenFetchedAfter60s() {
        val f = start()
        TestBackend.waitUntil { f.tvBarrage.text.startsWith("甲 1分钟前") }
        // Within 10 s the barrage moves on to the next item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(f.tvBarrage.text.startsWith("乙"))
        backend.answer("client/index/getBarrage", ok("""{"items":[{"title":"丙"}]}"""))
        // 51 s more puts the clock past 60 s since the first fetch, so the barrage is fetched
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51))
        TestBackend.waitUntil { f.tvBarrage.text.startsWith("丙") }
        activity.supportFragmentManager.beginTransaction().remove(f).commitNow()
        val fetched = sent("client/index/getBarrage").size
        // After the fragment is removed, 61 s of looper time brings no fetch; the sleep gives any
        // background request time to reach the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        Thread.sleep(500)
        assertEquals(fetched, sent("client/index/getBarrage").size)
    }

    @Test
    fun cartBadgeFollowsTheCart() {
        val f = start()
        assertEquals(View.GONE, f.tv_commodity_count.visibility)
        // One unit of product 1, so the badge should read 1.
        SaveCommodityUtils.addCommodity(Goods().apply { shop_id = "7"; product_id = "1"; sale_sku = 5; price = "1" }, "", "", "")
        TestBackend.waitUntil { f.tv_commodity_count.visibility == View.VISIBLE && f.tv_commodity_count.text.toString() == "1" }
        f.fb_shop_car.performClick()
        assertEquals(ShopCartActivity::class.java.name, started().component?.className)
    }

    @Test
    fun kefuCallAndQrCode() {
        val f = start()
        f.iv_phone_call.performClick()
        click(R.id.tvDialogPositive)
        // Confirming dials the kefu_phone from the index answer.
        assertEquals("tel:4001", started().data.toString())
        f.iv_qr_code.performClick()
        // The QR dialog takes its title from qrcodeCfg.
        assertEquals("扫码", dialog().findViewById<TextView>(R.id.tvDialogTitle).text.toString())
    }

    @Test
    fun updateAfterUnknownSourcesSetting() {
        backend.answer("client/app/version", ok("""{"version_code":2,"download":"${Api.BASE_URL}static/app.apk"}"""))
        backend.answer("static/app.apk", "APK")
        start(false)
        // Peeking leaves the settings intent queued for started() below.
        TestBackend.waitUntil { shadowOf(activity).peekNextStartedActivity()?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null)
        // Even when the settings screen returns cancelled, the APK is saved as update.apk in the
        // cache and an install intent with the package archive type starts.
        assertEquals("APK", File(app.cacheDir, "update.apk").readText())
        assertEquals("application/vnd.android.package-archive", started().type)
    }
}
