/*
 * Drives NewMineFragment inside MainActivity, with TestBackend answering "client/app/info" with
 * the function list and, where a test sets it, "client/member/info" with the profile. start() taps
 * the mine tab and waits until the function list has rows. Tests that need a login set the token
 * through Auth before start, so the first load is already logged in. The tests cover logged-out
 * entries routing to login, login and its loss on error 101, the profile fields and each entry's
 * target, failed loads, language choice, the new-message dot and gold mode.
 */
package com.dorronor.waimai.mine.fragment

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.LanguageUtils
import com.dorronor.TestBackend
import com.dorronor.common.utils.*
import com.dorronor.mall.activity.*
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.*
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_mine_new.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewMineFragmentTest {
    private val backend = TestBackend()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        Hawk.put("showPrivacyProtocol", false)
        backend.answer("client/app/info", functions("1"))
        backend.start()
    }

    @After
    fun tearDown() {
        backend.stop()
        // Api.language is shared static state that the language test changes, so it is set back to
        // "cn".
        Api.language = "cn"
    }

    private fun ok(data: String) = """{"error":"0","message":"","data":$data}"""
    /**
     * customModule has four groups: the first becomes the rows of llFunctions and the next three
     * fill rvFunction1 to 3, giving counts of 2, 1, 0 and 1. have_gold picks gold mode.
     */
    private fun functions(gold: String) = ok("""{"have_signin":"1","signin_link":"http://l/sign","have_gold":"$gold","customModule":
        [[{"title":"我的拼团","photo":""},{"title":"订单","photo":"","link":"http://l/order"}],[{"title":"地址","link":"http://l/addr"}],[],[{}]]}""")
    /**
     * A null msg sends msg_new_count as JSON null; any other value is sent as a quoted string.
     */
    private fun profile(msg: String?) = ok("""{"nickname":"小美","money":"128.50","hongbao_count":"3","coupon_count":"2","gold":"60",
        "jifen":"320","allow_tixian":"1","hongbao_url":"http://l/hb","gold_link":"g","msg_new_count":${msg?.let { "\"$it\"" }}}""")
    /**
     * Looked up on each call, so after the language change the test gets the fragment that is
     * attached now.
     */
    private fun mine() = main.get().supportFragmentManager.fragments.filterIsInstance<NewMineFragment>().first()
    private fun start(): NewMineFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.tvTabMine).performClick()
        TestBackend.waitUntil { mine().llFunctions.childCount > 0 }
        return mine()
    }
    /**
     * Runs the activity from pause through to resume, as when returning from another screen; the
     * login test relies on this to show the new profile.
     */
    private fun comeBack() = main.pause().stop().restart().start().resume()
    /**
     * Takes the next intent started from the application and checks its activity class and, if a
     * url is given, its URL extra.
     */
    private inline fun <reified A> opened(url: String? = null) = shadowOf(app).nextStartedActivity.also {
        assertEquals(A::class.java.name, it.component!!.className)
        if (url != null) assertEquals(url, it.getStringExtra(WebViewActivity.URL))
    }
    /**
     * Waits only until a new request to the path arrives, so callers must wait again for the
     * views.
     */
    private fun refreshWith(answer: String, f: NewMineFragment, path: String = "client/member/info") {
        val n = backend.bodiesOf(path).size
        backend.answer(path, answer)
        f.onRefresh(f.srlMain)
        TestBackend.waitUntil { backend.bodiesOf(path).size > n }
    }

    @Test
    fun loggedOutDefaultsAskLoginThenLoginIsKeptUntilRefused() {
        val f = start()
        assertEquals(listOf(app.getString(R.string.str_now_login), app.getString(R.string.str_login_vip), "0"),
            listOf(f.tvName, f.tvPhone, f.tvBalance).map { it.text.toString() })
        // While logged out, each of these opens LoginActivity.
        for (v in listOf(f.flNotification, f.clLogin, f.llBalance, f.llRedPacket, f.llCoupons, f.tvIntegral, f.tvGold, f.llSignIn)) {
            v.performClick()
            opened<LoginActivity>()
        }
        f.ivSettings.performClick()
        // Settings opens PersonalActivity even when logged out.
        opened<PersonalActivity>()

        backend.answer("client/passport/login", ok("""{"token":"token-1"}"""))
        backend.answer("client/member/info", profile("2"))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btLogin).performClick()
        // Empty fields give a toast instead of a request.
        assertEquals(app.getString(R.string.请输入手机号和密码), ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.etMobile).setText("13800000001")
        login.findViewById<EditText>(R.id.etPassword).setText("123456")
        login.findViewById<View>(R.id.btLogin).performClick()
        TestBackend.waitUntil { login.isFinishing }
        comeBack()
        TestBackend.waitUntil { f.tvName.text == "小美" }
        // The profile request carries the token returned by login.
        assertEquals("token-1", JSONObject(backend.bodiesOf("client/member/info").last()).getString("token"))

        // Error 101 drops the login, and the name falls back to the login prompt.
        refreshWith("""{"error":"101","message":"请先登录"}""", f)
        TestBackend.waitUntil { !Auth.hasLogin() }
        comeBack()
        assertEquals(app.getString(R.string.str_now_login), f.tvName.text)
    }

    @Test
    fun loggedInShowsProfileAndFunctionsAndOpensEachEntry() {
        Auth.setToken("token-1")
        backend.answer("client/member/info", profile("2"))
        val f = start()
        TestBackend.waitUntil { f.tvName.text == "小美" }
        // The integral text is built from jifen 320 as "积分320>".
        assertEquals(listOf("128.50", "3", "2", "60", "积分320>"),
            listOf(f.tvBalance, f.tvRedPacket, f.tvCoupons, f.tvGold, f.tvIntegral).map { it.text.toString() })
        assertEquals(listOf(2, 1, 0, 1), listOf(f.llFunctions.childCount, f.rvFunction1.adapter!!.itemCount,
            f.rvFunction2.adapter!!.itemCount, f.rvFunction3.adapter!!.itemCount))

        f.llBalance.performClick()
        // Balance passes allow_tixian from the profile.
        assertEquals("1", opened<WaimaiBalanceActivity>().getStringExtra("allow_tixian"))
        f.llRedPacket.performClick(); opened<WebViewActivity>("http://l/hb")
        f.llSignIn.performClick(); opened<WebViewActivity>("http://l/sign")
        f.flNotification.performClick(); opened<MessageActivity>()
        f.llFunctions.getChildAt(0).performClick(); opened<MyPintuanActivity>()
        f.llFunctions.getChildAt(1).performClick(); opened<WebViewActivity>("http://l/order")
        // The list must be measured and laid out before it has a child to click.
        f.rvFunction1.measure(0, 0); f.rvFunction1.layout(0, 0, 1000, 500)
        f.rvFunction1.getChildAt(0).performClick(); opened<WebViewActivity>("http://l/addr")

        val loads = backend.bodiesOf("client/app/info").size
        refreshWith(profile("0"), f)
        // Refreshing the profile also reloads the app info.
        TestBackend.waitUntil { backend.bodiesOf("client/app/info").size > loads }
    }

    @Test
    fun failedLoadsLeaveBalanceOpenAndStopTheRefresh() {
        Auth.setToken("token-1")
        backend.answer("client/member/info", """{"error":"1"}""")
        val f = start()
        f.llBalance.performClick()
        // With the profile failing, balance still opens, only without allow_tixian.
        assertNull(opened<WaimaiBalanceActivity>().getStringExtra("allow_tixian"))
        f.srlMain.isRefreshing = true
        refreshWith("""{"error":"1"}""", f, "client/app/info")
        // A failed app-info load still ends the refresh spinner.
        TestBackend.waitUntil { !f.srlMain.isRefreshing }
    }

    @Test
    fun languageChoiceIsStoredSentAppliedAndLabelled() {
        val f = start()
        assertEquals("简体中文", f.tvLanguage.text)
        f.rlLanguage.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Choosing the first item, simplified Chinese, stores no languageKey.
        assertNull(Hawk.get<String>("languageKey"))
        f.rlLanguage.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("bo", Api.language)
        assertEquals("bo", Hawk.get<String>("languageKey"))
        // One second of looper time lets the app locale change take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("bo", LanguageUtils.getAppContextLanguage().language)

        val g = mine()
        refreshWith(functions("1"), g, "client/app/info")
        // Later app-info requests carry the chosen language.
        assertEquals("bo", JSONObject(backend.bodiesOf("client/app/info").last()).getString("language"))
        TestBackend.waitUntil { g.tvLanguage.text == "བོད་ཡིག" }
    }

    @Test
    fun theMessageDotShowsOnlyForNewMessages() {
        Auth.setToken("token-1")
        backend.answer("client/member/info", profile("3"))
        val f = start()
        TestBackend.waitUntil { f.vNewMessage.visibility == View.VISIBLE }
        // "0" and null hide the dot; "5" shows it.
        for ((msg, dot) in listOf("0" to View.GONE, "5" to View.VISIBLE, null to View.GONE)) {
            refreshWith(profile(msg), f)
            TestBackend.waitUntil { f.vNewMessage.visibility == dot }
        }
    }

    @Test
    fun goldModeShowsGoldAndIntegralLinkElsePhoneAndJifen() {
        Auth.setToken("token-1")
        backend.answer("client/member/info", profile("0"))
        val f = start()
        TestBackend.waitUntil { f.tvIntegral.visibility == View.VISIBLE }
        // With have_gold "1" from setUp, the integral link shows, jifen stays invisible and the
        // phone line is gone.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.GONE), listOf(f.llIntegral, f.llJiFen, f.tvPhone).map { it.visibility })
        f.tvGold.performClick(); opened<WebActivity>()

        refreshWith(functions("0"), f, "client/app/info")
        TestBackend.waitUntil { f.tvPhone.visibility == View.VISIBLE }
        // have_gold "0" shows the phone line and jifen and hides the integral link; jifen shows
        // the raw 320.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.GONE), listOf(f.llIntegral, f.llJiFen, f.tvIntegral).map { it.visibility })
        assertEquals("320", f.tvJiFen.text)
    }
}
