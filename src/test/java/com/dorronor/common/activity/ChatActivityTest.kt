/*
 * Drives ChatActivity under Robolectric against a TestBackend. History, send and upload replies
 * are canned JSON envelopes whose error "0" marks success. Each test opens the activity and waits
 * until the message list shows the expected number of rows. It then acts on the views and checks
 * the rows and the request bodies the backend recorded. Reflection and hand-built MotionEvents
 * reach code paths that a plain click can't trigger.
 */
package com.dorronor.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorronor.TestBackend
import com.dorronor.common.adapter.ChatMessageAdapter
import com.dorronor.common.dialog.OrderListDialog
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.widget.PermissionHintDialog
import com.orhanobut.hawk.Hawk
import com.zlw.main.recorderlib.RecordManager
import kotlinx.android.synthetic.main.activity_chat.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private val backend = TestBackend()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The default history holds messages 3 and 4, which is why open() waits for 2 rows unless
        // told otherwise.
        backend.answer("client/chat/history", page(3, 4))
        backend.start()
    }

    @After
    fun tearDown() {
        // RecordManager is a process-wide singleton, so a recording left running would carry into
        // the next test.
        RecordManager.getInstance().stop()
        backend.stop()
    }

    private fun ok(data: String) = """{"error":"0","message":"","data":$data}"""
    private fun msg(id: Int, from: String = "kefu", type: String = "text", content: String = "m$id") =
        """{"msg_id":"$id","from":"$from","type":"$type","content":"$content"}"""
    /**
     * For example, page(3, 4) gives ok({"items":[msg 3, msg 4]}), with contents "m3" and "m4".
     */
    private fun page(vararg ids: Int) = ok("""{"items":[${ids.joinToString(",") { msg(it) }}]}""")
    /**
     * This advances the main looper clock by ms and runs the delayed tasks that fall due, such as
     * panel animations.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(count: Int = 2, intent: Intent = ChatActivity.buildIntent(app, "7")): ChatActivity {
        val a = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        TestBackend.waitUntil { a.rvMessage.adapter!!.itemCount == count }
        return a
    }

    /** What the mine tab's 客服中心 entry starts. */
    private fun tapKefuEntry(): Intent {
        // This stops the privacy dialog from covering MainActivity, so its tabs can be clicked.
        Hawk.put("showPrivacyProtocol", false)
        // The third customModule group holds the single 客服中心 entry. Its link carries cate_id=7.
        backend.answer("client/app/info", ok("""{"customModule":[[],[],[{"title":"客服中心","link":"waimai://chat?cate_id=7"}]]}"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tvTabMine).performClick()
        val rv = main.findViewById<RecyclerView>(R.id.rvFunction2)
        TestBackend.waitUntil { rv.adapter?.itemCount == 1 }
        // RecyclerView only creates child views after a measure and layout pass, and getChildAt(0)
        // needs one.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 500)
        rv.getChildAt(0).performClick()
        return shadowOf(app).nextStartedActivity
    }

    private fun RecyclerView.tap(position: Int) {
        TestBackend.waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Coordinates are the view's top-left on screen plus dx and dy. The default point is the
     * centre, and negative dy means above the view.
     */
    private fun View.touch(action: Int, dx: Float = width / 2f, dy: Float = height / 2f) {
        val at = IntArray(2).also { getLocationOnScreen(it) }
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + dx, at[1] + dy, 0))
    }

    @Test
    fun newestHistoryThenOlderAbove() {
        // Twelve messages, ids 3 to 14, fill more than one screen, so the list is expected to
        // scroll to the newest one.
        backend.answer("client/chat/history", page(*(3..14).toList().toIntArray()))
        val a = open(12, tapKefuEntry())
        // The cate_id comes from the entry's link, so the history request has to carry "7".
        assertTrue(backend.bodiesOf("client/chat/history").first().contains("\"cate_id\":\"7\""))
        idle(0)
        val lm = a.rvMessage.layoutManager as LinearLayoutManager
        // The last row (index 11) is visible and the first is not, so the list opened at the
        // bottom.
        assertTrue(lm.findFirstVisibleItemPosition() > 0 && lm.findLastVisibleItemPosition() == 11)
        backend.answer("client/chat/history", page(1, 2))
        a.srlRefresh.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the private mListener is fetched by
        // reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(a.srlRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestBackend.waitUntil { a.rvMessage.adapter!!.itemCount == 14 && !a.srlRefresh.isRefreshing }
        // The request for older messages passes the oldest shown id, 3, as last_id.
        assertTrue(backend.bodiesOf("client/chat/history").last().contains("\"last_id\":\"3\""))
        // Messages 1 and 2 are put in front of message 3, not after message 14.
        assertEquals(listOf("m1", "m2", "m3"), (a.rvMessage.adapter as ChatMessageAdapter).data.take(3).map { it.content })
    }

    @Test
    fun sendText() {
        backend.answer("client/chat/send", ok(msg(5, "member")))
        val a = open()
        // With an empty text field this click sends nothing, which is why only two send bodies are
        // expected.
        a.btSend.performClick()
        a.etText.setText("hi")
        a.btSend.performClick()
        assertEquals("", a.etText.text.toString())
        a.etText.setText("yo")
        // Enter on the text field sends, just like the button.
        a.etText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // 4 rows = 2 history messages + the 2 sent ones.
        TestBackend.waitUntil { a.rvMessage.adapter!!.itemCount == 4 }
        val bodies = backend.bodiesOf("client/chat/send")
        assertEquals(2, bodies.size)
        assertTrue(bodies[0].contains("\"content\":\"hi\"") && bodies[1].contains("\"content\":\"yo\""))
    }

    @Test
    fun emojiReplacesSelection() {
        val a = open()
        a.ivEmoji.performClick()
        idle(500)
        assertEquals(View.VISIBLE, a.fmEmoji.visibility)
        a.etText.setText("abcd")
        a.etText.setSelection(1, 3)
        a.rvEmoji.tap(0)
        // The selection covers "bc" (indices 1 to 3) and is replaced by the emoji. The emoji takes
        // two UTF-16 units, so the cursor lands at 1 + 2 = 3.
        assertEquals("a😀d", a.etText.text.toString())
        assertEquals(3, a.etText.selectionStart)
    }

    @Test
    fun sendPhoto() {
        backend.answer("client/chat/upload", ok(msg(5, "member", "photo", "p.png")))
        val a = open()
        a.vPhoto.performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        // The picker is expected to use ACTION_GET_CONTENT. The test then hands back a file URI as
        // if the user had picked it.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(a.cacheDir, "p.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestBackend.waitUntil { a.rvMessage.adapter!!.itemCount == 3 }
        assertTrue(backend.bodiesOf("client/chat/upload").single().contains("photo"))
        TestBackend.waitUntil { a.rvMessage.findViewHolderForAdapterPosition(2) != null }
        // Row 2 is the uploaded message. Its photo view is shown because the reply's type is
        // "photo".
        assertEquals(View.VISIBLE, a.rvMessage.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivMsgPhoto).visibility)
    }

    @Test
    fun sendOrder() {
        backend.answer("client/order/items", ok("""{"items":[{"order_id":"88","title":"奶茶","amount":"9.00"}]}"""))
        backend.answer("client/chat/send", ok("""{"msg_id":"5","from":"member","type":"order","order":{"title":"奶茶"}}"""))
        val a = open()
        a.vOrder.performClick()
        val dialog = ShadowDialog.getLatestDialog() as OrderListDialog
        dialog.findViewById<RecyclerView>(R.id.rvOrders)!!.tap(0)
        // Picking an order closes the dialog, and the send request carries that order's order_id,
        // 88.
        assertFalse(dialog.isShowing)
        TestBackend.waitUntil { a.rvMessage.findViewHolderForAdapterPosition(2)?.itemView?.findViewById<View>(R.id.llMsgOrder)?.visibility == View.VISIBLE }
        assertTrue(backend.bodiesOf("client/chat/send").single().contains("\"order_id\":\"88\""))
    }

    @Test
    fun holdToSendVoice() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        backend.answer("client/chat/upload", ok(msg(5, "member", "voice", "v.wav")))
        val a = open()
        a.ivVoice.performClick()
        a.tvVoice.touch(MotionEvent.ACTION_DOWN)
        a.tvVoice.touch(MotionEvent.ACTION_UP)
        // A press released at once is refused with the "too short" toast.
        assertEquals(app.getString(R.string.时间太短), ShadowToast.getTextOfLatestToast())
        a.tvVoice.touch(MotionEvent.ACTION_DOWN)
        // Sliding 200 px above the button switches the status to the cancel prompt. Releasing
        // there sends nothing.
        a.tvVoice.touch(MotionEvent.ACTION_MOVE, dy = -200f)
        assertEquals(app.getString(R.string.松开手指取消发送), a.tv_rec_status.text.toString())
        a.tvVoice.touch(MotionEvent.ACTION_UP, dy = -200f)
        a.tvVoice.touch(MotionEvent.ACTION_DOWN)
        // The press length is measured with wall-clock time, not the looper's clock, so a real
        // sleep is needed to exceed one second.
        Thread.sleep(1100) // timed with System.currentTimeMillis
        a.tvVoice.touch(MotionEvent.ACTION_UP)
        TestBackend.waitUntil { a.rvMessage.adapter!!.itemCount == 3 }
        // Only the third press, the one held long enough, produces an upload.
        assertEquals(1, backend.bodiesOf("client/chat/upload").size)
    }

    @Test
    fun withoutPermissionAsksAgain() {
        val a = open()
        // A dialog is already showing once the activity opens, and it is closed so the next lookup
        // finds the new one.
        ShadowDialog.getLatestDialog().dismiss()
        a.ivVoice.performClick()
        a.tvVoice.touch(MotionEvent.ACTION_DOWN)
        // Without RECORD_AUDIO, pressing asks again through the hint dialog, and the recording
        // status stays hidden.
        assertTrue(ShadowDialog.getLatestDialog().let { it is PermissionHintDialog && it.isShowing })
        assertEquals(View.GONE, a.ll_rec_status.visibility)
    }

    @Test
    fun panels() {
        val a = open()
        a.ivEmoji.performClick()
        idle(500)
        assertTrue(a.fmContainer.height > 0)
        a.ivClose.performClick()
        assertEquals(View.VISIBLE, a.clOrderAndPhoto.visibility)
        // A keyboard height of 900 is copied into the container's layout height. A height of 0
        // collapses the container after its animation.
        a.onKeyboardHeightChanged(900, 1)
        assertEquals(900, a.fmContainer.layoutParams.height)
        a.onKeyboardHeightChanged(0, 1)
        idle(500)
        assertEquals(0, a.fmContainer.height)
    }

    @Test
    fun notLoggedIn() {
        backend.answer("client/chat/history", """{"error":"101","message":"请先登录"}""")
        val a = Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.buildIntent(app, "7")).setup().get()
        // Error "101" brings up an AlertDialog. Its positive button finishes the activity.
        TestBackend.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(a.isFinishing)
    }

    @Test
    fun recorderStatesMapToStatusView() {
        val a = open()
        val rm = RecordManager.getInstance()
        // These calls go to the recorder directly, bypassing touches, to check that each recorder
        // state is reflected in the status view.
        rm.start()
        assertEquals(View.VISIBLE, a.ll_rec_status.visibility)
        assertEquals(app.getString(R.string.手指上滑取消), a.tv_rec_status.text.toString())
        rm.pause()
        assertTrue(a.ll_rec_status.isSelected)
        assertEquals(app.getString(R.string.松开手指取消发送), a.tv_rec_status.text.toString())
        rm.resume()
        assertFalse(a.ll_rec_status.isSelected)
        rm.stop()
        assertEquals(View.GONE, a.ll_rec_status.visibility)
    }

    @Test
    fun cancelGestureIsSidewaysOrOver40pxAbove() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = open()
        a.ivVoice.performClick()
        val v = a.tvVoice
        v.touch(MotionEvent.ACTION_DOWN)
        fun movedTo(dx: Float, dy: Float): Boolean {
            v.touch(MotionEvent.ACTION_MOVE, dx, dy)
            return a.ll_rec_status.isSelected
        }
        // dy is measured from the button's top edge. Going far below is not a cancel, 39 px above
        // is not, 41 px above is, and so is any x outside the button's width.
        assertFalse(movedTo(v.width / 2f, v.height + 300f))
        assertFalse(movedTo(v.width / 2f, -39f))
        assertTrue(movedTo(v.width / 2f, -41f))
        assertFalse(movedTo(v.width / 2f, 1f))
        assertTrue(movedTo(-1f, 1f))
        assertTrue(movedTo(v.width + 1f, 1f))
    }
}
