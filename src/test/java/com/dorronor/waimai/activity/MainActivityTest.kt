/*
 * Builds MainActivity under Robolectric with TestBackend running. It checks that the home and mine
 * fragments both exist from the start, with mine hidden, and that tapping the mine tab swaps which
 * of the two is hidden.
 */
package com.dorronor.waimai.activity

import com.dorronor.TestBackend
import com.dorronor.waimai.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = TestBackend()

    @Before
    fun setUp() = backend.start()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun startsOnHomeAndSwitchesToMineByHiding() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        val home = fm.findFragmentByTag("home")!!
        val mine = fm.findFragmentByTag("mine")!!
        assertTrue(home.isVisible)
        assertTrue(mine.isHidden)

        activity.findViewById<android.view.View>(R.id.tvTabMine).performClick()
        // Applies the tab's transaction now, so the hidden flags read below are current.
        fm.executePendingTransactions()

        assertTrue(home.isHidden)
        assertFalse(mine.isHidden)
        // The same instance is still under the tag, so switching reuses the fragment instead of
        // adding a new one.
        assertSame(mine, fm.findFragmentByTag("mine"))
    }
}
