/*
 * Tests LoginActivity's input check and its successful login against a TestBackend. The test class
 * subscribes to EventBus to capture the events posted on login. It registers in setUp and
 * unregisters in tearDown. A successful login stores the token in Auth, posts "loginSuccess" and
 * finishes the activity. The test then logs out again so the global Auth state does not carry into
 * other tests.
 */
package com.dorronor.waimai.activity

import com.dorronor.TestBackend
import com.dorronor.common.utils.Auth
import com.dorronor.waimai.model.MessageEvent
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val backend = TestBackend()
    private val events = mutableListOf<String>()

    /**
     * Each MessageEvent posted while this instance is registered has its message recorded, in
     * order.
     */
    @Subscribe
    fun onEvent(event: MessageEvent) {
        events.add(event.message)
    }

    @Before
    fun setUp() {
        backend.start()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    @Test
    fun refusesAnEmptyField() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.etMobile.setText("13800000000")
        // With the password left empty, a toast is shown and no request reaches the backend.
        activity.btLogin.performClick()

        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun storesTheTokenAndPostsLoginSuccess() {
        backend.answer("client/passport/login", """{"error":"0","message":"","data":{"token":"t-1"}}""")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.etMobile.setText("13800000000")
        activity.etPassword.setText("123456")
        activity.btLogin.performClick()

        TestBackend.waitUntil { activity.isFinishing }
        assertEquals("t-1", Auth.getToken())
        assertEquals(listOf("loginSuccess"), events)
        // The password is sent under the key "passwd".
        assertTrue(backend.bodiesOf("client/passport/login")[0].contains("\"passwd\":\"123456\""))
        // The token is global, so logging out here keeps the next test from starting logged in.
        Auth.logout()
        assertFalse(Auth.hasLogin())
    }
}
