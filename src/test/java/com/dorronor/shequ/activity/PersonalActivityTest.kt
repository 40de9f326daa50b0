/*
 * Tests the personal-information screens and the permission hint, using Robolectric and a
 * TestBackend. PersonalActivity lists the collection groups, and tapping one starts
 * InformationCollectionDetailActivity. The detail screen renders each item's text and sends
 * link-type content to WebViewActivity. Helpers gather every TextView under a view and read the
 * next started activity's class and URL. A separate test follows PermissionUtil from asking to
 * answering on a MessageActivity host.
 */
package com.dorronor.shequ.activity

import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.TestBackend
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.*
import com.dorronor.waimai.utils.PermissionUtil
import com.dorronor.waimai.widget.PermissionHintDialog
import kotlinx.android.synthetic.main.activity_plain.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PersonalActivityTest {
    private val backend = TestBackend()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = backend.start()

    @After
    fun tearDown() = backend.stop()

    private fun detail(intent: Intent) = Robolectric.buildActivity(InformationCollectionDetailActivity::class.java, intent).setup().get()
    private fun item(name: String, content: String, type: String?) =
        """{"name":"$name","applicationAim":"aim","usageScenario":"use","status":"on","content":"$content","contentType":${type?.let { "\"$it\"" }}}"""
    private fun texts(v: View): List<TextView> =
        if (v is TextView) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { texts((v as ViewGroup).getChildAt(it)) }
    private fun tap(a: InformationCollectionDetailActivity, text: String) = texts(a.flContent).first { it.text == text }.performClick()
    /**
     * This returns null when no activity was started, which is what the last test relies on.
     */
    private fun opened() = shadowOf(app).nextStartedActivity?.let { it.component!!.className to it.getStringExtra(WebViewActivity.URL) }

    @Test
    fun listsTheCollectionAndOpensADetailWithItsLinks() {
        backend.answer("client/member/collect", """{"error":"0","message":"","data":{"items":[{"title":"权限","items":[
            ${item("隐私政策", "http://l/p", "link")},${item("协议", "http://l/r", "route")}]},{"title":"基本信息","items":[]}]}}""")
        val rv = Robolectric.buildActivity(PersonalActivity::class.java).setup().get().flContent.getChildAt(0) as RecyclerView
        TestBackend.waitUntil { rv.adapter!!.itemCount == 2 }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        assertEquals("基本信息", (rv.getChildAt(1) as TextView).text)
        rv.getChildAt(0).performClick()

        val a = detail(shadowOf(app).nextStartedActivity)
        assertEquals("权限", a.tvBarTitle.text)
        // The item's text joins its name with its aim, usage scenario and status, one per line.
        assertEquals("隐私政策\n应用目的：aim\n使用场景：use\n状态：on", texts(a.flContent)[0].text)
        // Both the "link" and "route" types open WebViewActivity with the item's content as its
        // URL.
        for (link in listOf("http://l/p", "http://l/r")) {
            tap(a, link)
            assertEquals(WebViewActivity::class.java.name to link, opened())
        }
    }

    @Test
    fun thePermissionHintShowsAtTheTopWhileAskingAndClosesOnTheAnswer() {
        val host = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        var answer = ""
        PermissionUtil.requestPermissions(host, arrayOf(RECORD_AUDIO), "录音权限", "录制语音", object : PermissionListener2 {
            override fun onGranted() { answer = "granted" }
            override fun onDenied() {}
            override fun onDeniedWithNeverAsk() {}
        })
        val hint = ShadowDialog.getLatestDialog() as PermissionHintDialog
        assertTrue(hint.isShowing)
        // The hint dialog sits at the top of the window and shows the title and description passed
        // to requestPermissions.
        assertEquals(Gravity.TOP, hint.window!!.attributes.gravity)
        assertEquals(listOf("录音权限", "录制语音"), listOf(R.id.tvTitle, R.id.tvDescribe).map { hint.findViewById<TextView>(it).text })

        val asked = shadowOf(host).lastRequestedPermission
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // 0 is PERMISSION_GRANTED. This calls onGranted, and the hint is dismissed.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        TestBackend.waitUntil { answer == "granted" }
        assertFalse(hint.isShowing)
    }

    @Test
    fun stringAndNullContentTypesArePlainText() {
        val a = detail(Intent(app, InformationCollectionDetailActivity::class.java).putExtra("data",
            """{"title":"t","items":[${item("手机号", "138", "string")},${item("位置", "0,0", null)},{"name":"n","content":"c"}]}"""))
        for (text in listOf("138", "0,0", "c")) {
            // For "string", null and a missing contentType, the content gets no click listener,
            // and tapping it starts nothing.
            assertFalse(texts(a.flContent).first { it.text == text }.hasOnClickListeners())
            tap(a, text)
        }
        assertNull(opened())
    }
}
