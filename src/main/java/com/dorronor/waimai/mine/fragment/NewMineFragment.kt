/*
 * Shows the account page as a pull-to-refresh screen: the member header with balances and
 * counters, sign-in and points entries, a row and three lists of function entries, and a language
 * picker. onStart fills the header from the member-info request when logged in, or with zero
 * placeholders otherwise, and always fetches the function configuration. The profile reply caches
 * links and flags in fields that onClick reads when the matching tile is tapped, so a tap before
 * that reply arrives passes a null link or flag. The function reply sets haveGold, which later
 * profile replies read to decide whether the points label is shown.
 */
package com.dorronor.waimai.mine.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LanguageUtils
import com.bumptech.glide.Glide
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.MyPintuanActivity
import com.dorronor.mall.activity.MyQianggouActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MessageActivity
import com.dorronor.waimai.activity.WaimaiBalanceActivity
import com.dorronor.waimai.activity.WebViewActivity
import com.dorronor.waimai.dialog.UniversalItemDialog
import com.dorronor.waimai.mine.adapter.RvNewMineFunctionAdapter
import com.dorronor.waimai.model.MineFunctionBean
import com.dorronor.waimai.model.MineProfileBean
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_mine_new.*

import java.util.Locale

class NewMineFragment : Fragment(), OnRefreshListener, View.OnClickListener {
    /**
     * The link fields start null and are filled from replies (mSignInUrl from the function reply,
     * the others from the profile reply); onClick passes them on as they are.
     */
    private var mCouponsUrl: String? = null
    private var mRedPacketUrl: String? = null
    private var mIntegralUrl: String? = null
    /**
     * Starts true, so a profile reply that lands before the first function reply may show the
     * points label; each function reply overwrites it from have_gold.
     */
    private var haveGold = true
    /**
     * Kept as the raw string from the profile reply and forwarded to the balance screen under the
     * allow_tixian extra.
     */
    private var mAllowWithdraw: String? = null
    private var mSignInUrl: String? = null
    private var mTvGoldUrl: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the synthetic view references used in the later methods
        // resolve against this view.
        return inflater.inflate(
                R.layout.fragment_mine_new,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load-more is off because the page only refreshes; onRefresh runs the loads again.
        srlMain.setEnableLoadMore(false)
        srlMain.setOnRefreshListener(this)
        // Each function list scrolls vertically; its adapter is set later from the function reply.
        rvFunction1.layoutManager = LinearLayoutManager(context)
        rvFunction2.layoutManager = LinearLayoutManager(context)
        rvFunction3.layoutManager = LinearLayoutManager(context)

        // These tiles all go through onClick, which tells them apart by view id; the language row
        // uses its own lambda.
        clLogin.setOnClickListener(this)
        ivSettings.setOnClickListener(this)
        llBalance.setOnClickListener(this)
        llRedPacket.setOnClickListener(this)
        llCoupons.setOnClickListener(this) // 点击优惠券
        tvIntegral.setOnClickListener(this)
        llSignIn.setOnClickListener(this)
        tvGold.setOnClickListener(this)
        flNotification.setOnClickListener(this)
        rlLanguage.setOnClickListener { selectLanguage() }
    }

    /**
     * Position 0 maps to the code cn and any other position to bo. Choosing the language already
     * in use does nothing; otherwise the code goes into Api.language and into Hawk under
     * languageKey, where loadFunctions reads it back for the label, and the app locale is
     * switched.
     */
    private fun selectLanguage() {
        UniversalItemDialog<String>(requireContext()).apply {

            setItems(
                    arrayListOf(
                            requireContext().getString(R.string.简体中文),
                            requireContext().getString(R.string.藏语)
                    )
            )
            setOnItemSelectListener { position, item ->
                val language = if (position == 0) "cn" else "bo"
                // Returning here skips the store and the locale switch when nothing changes.
                if (Api.language == language)
                    return@setOnItemSelectListener

                Api.language = language
                Hawk.put(
                        "languageKey",
                        Api.language
                )

                // Position 0 applies simplified Chinese; otherwise a locale built from bo and CN
                // is applied.
                if (position == 0)
                    LanguageUtils.applyLanguage(Locale.SIMPLIFIED_CHINESE)
                else
                    LanguageUtils.applyLanguage(Locale("bo", "CN"))
            }

            show()
        }
    }

    /**
     * Runs on every start, so coming back from a screen opened here reloads the header and the
     * function entries.
     */
    override fun onStart() {
        super.onStart()
        if (Auth.hasLogin())
            loadProfile()
        else
            loadDefault()
        loadFunctions()
    }

    override fun onClick(v: View) {
        // One Intent is built per tap and only the matching branch fills it; ids not listed do
        // nothing.
        val intent = Intent()

        when (v.id) {
            // Each branch that checks Auth.hasLogin sends a logged-out user to the login flow
            // instead of the target screen.
            R.id.flNotification -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, MessageActivity::class.java)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }

            R.id.clLogin -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, PersonalActivity::class.java)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }

            R.id.ivSettings -> {   // 个人设置
                intent.setClass(v.context, PersonalActivity::class.java)
                startActivity(intent)
            }
            R.id.llBalance -> {   // 点击余额
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WaimaiBalanceActivity::class.java)
                    // May be null if no profile reply has arrived yet.
                    intent.putExtra("allow_tixian", mAllowWithdraw)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llRedPacket -> {   // 点击红包
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mRedPacketUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.llCoupons -> {
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mCouponsUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
            R.id.tvIntegral -> {   // 点击积分
                if (Auth.hasLogin()) {
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mIntegralUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }

            // Opens WebActivity through its builder rather than WebViewActivity, and does nothing
            // when the gold link is null or empty.
            R.id.tvGold -> {
                if (Auth.hasLogin()) {
                    // 点击金币
                    if (!TextUtils.isEmpty(mTvGoldUrl)) {
                        // The !! holds because TextUtils.isEmpty returned false, which also rules
                        // out null.
                        startActivity(WebActivity.buildIntent(requireContext(), mTvGoldUrl!!))
                    }
                } else {
                    goLogin()
                }
            }
            R.id.llSignIn -> {
                if (Auth.hasLogin()) {
                    // 点击签到
                    intent.setClass(v.context, WebViewActivity::class.java)
                    intent.putExtra(WebViewActivity.URL, mSignInUrl)
                    startActivity(intent)
                } else {
                    goLogin()
                }
            }
        }
    }

    /**
     * Reloads only the profile when the fragment becomes visible again and the user is logged in;
     * the function entries are not fetched here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && Auth.hasLogin())
            loadProfile()
    }

    private fun goLogin() {
        Utils.goLogin(context)
    }

    /**
     * Logged-out state: default avatar, login prompt texts and "0" in each counter, with the
     * points label and the new-message dot hidden.
     */
    private fun loadDefault() {
        Glide.with(requireContext())
                .asBitmap()
                .load(R.mipmap.ic_default_avatar)
                .into(ivAvatar)
        tvName.text = getString(R.string.str_now_login)
        tvPhone.text = getString(R.string.str_login_vip)
        tvBalance.text = "0"
        tvRedPacket.text = "0"
        tvCoupons.text = "0"
        tvIntegral.text = "0"
        tvGold.text = "0"
        tvJiFen.text = "0"
        tvIntegral.visibility = View.GONE
        vNewMessage.visibility = View.GONE
    }

    /**
     * Posts to client/member/info with an empty body. On success it fills the header from
     * data.data and caches the links and flags that onClick uses. It overrides no error callback,
     * so it never stops the refresh indicator; only loadFunctions does that.
     */
    private fun loadProfile() {
        HttpUtils.postUrlWithBaseResponse(
                context,
                "client/member/info",
                "",
                false,
                object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
                    override fun onSuccess(
                            url: String,
                            data: BaseResponse<MineProfileBean>
                    ) {
                        super.onSuccess(
                                url,
                                data
                        )
                        Glide.with(requireContext())
                                .asBitmap()
                                .load(data.data.face)
                                .into(ivAvatar)
                        tvName.text = data.data.nickname
                        tvPhone.text = data.data.mobile
                        tvBalance.text = data.data.money
                        tvRedPacket.text = data.data.hongbao_count
                        tvCoupons.text = data.data.coupon_count
                        tvGold.text = data.data.gold
                        // When haveGold is false the label is left alone here, because the
                        // function reply has already hidden it.
                        if (haveGold) {
                            if (!TextUtils.isEmpty(data.data.jifen)) {
                                tvIntegral.visibility = View.VISIBLE
                                // For example, jifen "120" gives the label 积分120>.
                                tvIntegral.text = "积分" + data.data.jifen + ">"
                            } else
                                tvIntegral.visibility = View.GONE
                        }
                        // Shows "0" when jifen is null or empty.
                        tvJiFen.text = if (TextUtils.isEmpty(data.data.jifen)) "0" else data.data.jifen
                        // 点击积分，打开积分页面
                        llJiFen.setOnClickListener {
                            val intent = Intent(context, WebViewActivity::class.java)
                            intent.putExtra(WebViewActivity.URL, data.data.jifen_url)
                            startActivity(intent)
                        }
                        mAllowWithdraw = data.data.allow_tixian

                        mRedPacketUrl = data.data.hongbao_url
                        mCouponsUrl = data.data.coupon_url
                        mIntegralUrl = data.data.jifen_url
                        mTvGoldUrl = data.data.gold_link

                        // A count of "3" shows the dot, while "0" or a null count hides it.
                        vNewMessage.visibility =
                                if (data.data.msg_new_count?.toInt()!=null)
                                    if (data.data.msg_new_count!!.toInt()>0) View.VISIBLE else View.GONE else View.GONE
                    }
                }
        )
    }

    /**
     * Rebuilds the function entries and stops the pull-to-refresh indicator once the reply
     * succeeds or fails.
     */
    private fun loadFunctions() {
        // customModule is read by position: entry 0 fills the horizontal row, entries 1 and 2 fill
        // the first two lists, and entry 3 fills the third list only when it exists.
        HttpUtils.postUrlWithBaseResponse(
                context,
                "client/app/info",
                "",
                false,
                object : OnRequestSuccess<BaseResponse<MineFunctionBean>>() {
                    override fun onSuccess(
                            url: String,
                            data: BaseResponse<MineFunctionBean>
                    ) {
                        super.onSuccess(
                                url,
                                data
                        )
                        val customModule = data.data.customModule

                        // Only the exact string "1" enables sign-in; its link is stored only in
                        // that case, so mSignInUrl keeps any earlier value otherwise.
                        if ("1" == data.data.have_signin) {
                            llSignIn.visibility = View.VISIBLE
                            mSignInUrl = data.data.signin_link
                        } else
                            llSignIn.visibility = View.GONE

                        haveGold = "1" == data.data.have_gold

                        // INVISIBLE rather than GONE keeps the hidden block's space, so the header
                        // layout does not shift between the two modes.
                        if (haveGold) {
                            llJiFen.visibility = View.INVISIBLE
                            llIntegral.visibility = View.VISIBLE
                            tvPhone.visibility = View.GONE
                        } else {
                            llJiFen.visibility = View.VISIBLE
                            llIntegral.visibility = View.INVISIBLE
                            tvIntegral.visibility = View.GONE
                            tvPhone.visibility = View.VISIBLE
                        }


                        // Cleared first so that each repeat of this load, from onStart or a
                        // refresh, does not append a second set of tiles.
                        llFunctions.removeAllViews()
                        customModule[0].apply {

                            forEach {
                                val view = mkFunc(it.photo, it.title)

                                // Zero width with weight 1 splits the row evenly; for example,
                                // four entries each get a quarter of the width.
                                val lp = LinearLayout.LayoutParams(
                                        0, ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                lp.weight = 1f

                                // Two titles, matched by their exact text, open fixed activities;
                                // every other entry is handed to JHRoute with its link.
                                view.setOnClickListener { itemView ->
                                    if ("我的抢购" == it.title) {
                                        startActivity(
                                                Intent(
                                                        context,
                                                        MyQianggouActivity::class.java
                                                )
                                        )
                                    } else if ("我的拼团" == it.title) {
                                        startActivity(
                                                Intent(
                                                        context,
                                                        MyPintuanActivity::class.java
                                                )
                                        )
                                    } else {
                                        JHRoute.route(it.link)
                                    }
                                }

                                llFunctions.addView(view, lp)
                            }
                        }


                        rvFunction1.adapter = RvNewMineFunctionAdapter(
                                requireContext(),
                                customModule[1]
                        )
                        rvFunction2.adapter = RvNewMineFunctionAdapter(
                                requireContext(),
                                customModule[2]
                        )
                        // With three entries or fewer the third list keeps whatever adapter it had
                        // before.
                        if (customModule.size > 3) {
                            rvFunction3.adapter = RvNewMineFunctionAdapter(requireContext(), customModule[3])
                        }


                        // Falls back to cn when nothing is stored; any value other than cn shows
                        // the Tibetan label.
                        val language = Hawk.get<String>("languageKey", "cn")
                        tvLanguage.text = if ("cn" == language) "简体中文" else "བོད་ཡིག"

                        // Called on success here and in onErrorAnimate, so a pull stops spinning
                        // whether the request succeeds or fails.
                        srlMain.finishRefresh()
                    }

                    override fun onErrorAnimate() {
                        super.onErrorAnimate()
                        srlMain.finishRefresh()
                    }
                }
        )
    }

    /**
     * Inflated with a null parent so the LayoutParams the caller passes to addView are applied;
     * the icon is loaded from the URL and the label text is set directly.
     */
    private fun mkFunc(picUrl: String, label: String): View {
        val view = layoutInflater.inflate(
                R.layout.layout_functions,
                null
        )
        Glide.with(requireContext())
                .asBitmap()
                .load(picUrl)
                .into(view.findViewById<ImageView>(R.id.ivIcon))
        view.findViewById<TextView>(R.id.tvLabel).text = label

        return view
    }

    /**
     * Both loads run again, the profile only when logged in. Only the function load stops the
     * indicator.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (Auth.hasLogin())
            loadProfile()
        loadFunctions()
    }
}
