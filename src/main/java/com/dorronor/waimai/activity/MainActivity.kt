/*
 * Hosts the home and mine fragments in flContent under fixed tags and keeps the two tab views'
 * selected state in step with the visible fragment. The fragments are looked up by tag first, so a
 * recreated activity reuses the ones the fragment manager restored. showTab changes visibility
 * only when the chosen fragment is hidden. initialSuccessful lets the home tab hide the start-up
 * loading view.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.waimai.R
import com.dorronor.waimai.home.fragment.NewHomeFragment
import com.dorronor.waimai.mine.fragment.NewMineFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The home and mine tabs. Both fragments stay added; a tab switch hides one and shows the other.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var home: Fragment
    private lateinit var mine: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After recreation the fragment manager restores both fragments under their tags, so this
        // lookup reuses them instead of making new instances.
        home = supportFragmentManager.findFragmentByTag(TAG_HOME) ?: NewHomeFragment()
        mine = supportFragmentManager.findFragmentByTag(TAG_MINE) ?: NewMineFragment()
        // Added only on first creation; restored state already holds both fragments, and adding
        // them again would duplicate them.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.flContent, home, TAG_HOME)
                .add(R.id.flContent, mine, TAG_MINE)
                .hide(mine)
                .commit()
        }
        // The selection is derived from home's hidden state, so it stays right after a restore
        // with the mine tab showing.
        tvTabHome.isSelected = !home.isHidden
        tvTabMine.isSelected = home.isHidden
        tvTabHome.setOnClickListener { showTab(home, mine, it) }
        tvTabMine.setOnClickListener { showTab(mine, home, it) }
    }

    private fun showTab(show: Fragment, hide: Fragment, tab: View) {
        // When the chosen fragment is already visible, as on a tap of the current tab, no
        // transaction is committed.
        if (show.isHidden) supportFragmentManager.beginTransaction().hide(hide).show(show).commit()
        // The highlight follows the tapped tab view rather than fragment state.
        tvTabHome.isSelected = tab == tvTabHome
        tvTabMine.isSelected = tab == tvTabMine
    }

    /**
     * The home tab's first load ended: the start-up loading view goes.
     */
    fun initialSuccessful() {
        llLoading.visibility = View.GONE
    }

    companion object {
        private const val TAG_HOME = "home"
        private const val TAG_MINE = "mine"
    }
}
