/*
 * Runs a chat screen where the user sends text, emoji, photos, order cards and hold-to-talk voice
 * clips through ChatViewModel and sees its message list. The keyboard height reported by
 * KeyboardHeightProvider sizes a bottom panel container, so the emoji panel or the order/photo
 * panel can take the keyboard's place, with open and close animated. The voice button switches the
 * input row to a press-and-hold view whose touch events start, pause, resume and stop the shared
 * RecordManager. The recorder's state callbacks drive the on-screen recording overlay. Its result
 * callback sends the clip only if the touch handling has not set cancelRecord first.
 */
package com.dorronor.common.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioFormat
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.adapter.ChatMessageAdapter
import com.dorronor.common.adapter.EmojiAdapter
import com.dorronor.common.dialog.OrderListDialog
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.common.utils.KeyboardHeightProvider
import com.dorronor.common.utils.parseResult
import com.dorronor.common.utils.selectPhoto
import com.dorronor.common.viewmodel.ChatViewModel
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import kotlinx.android.synthetic.main.activity_chat.*
import java.io.File

/**
 * Acts as the keyboard height observer, but only between onResume and onPause, where it is
 * registered and removed.
 */
class ChatActivity : AppCompatActivity(), KeyboardHeightProvider.KeyboardHeightObserver {
    private val keyboardHeightProvider by lazy { KeyboardHeightProvider(this) }
    /**
     * Last height reported by the keyboard provider; isKeyboardOpen compares it with
     * maxKeyboardHeight.
     */
    private var currentKeyboardHeight = 0
    private val vm by viewModels<ChatViewModel>()
    private val rxPermissions by lazy { RxPermissions(this) }
    private lateinit var msgAdapter: ChatMessageAdapter
    private var minKeyboardHeight = 0
    private var maxKeyboardHeight = 0
    /**
     * Tells onKeyboardHeightChanged whether a closing keyboard is being swapped for the bottom
     * panel (true) or should take the panel down with it (false).
     */
    private var isShowBottomPanel = false
    private var animation: ValueAnimator? = null
    private var startTime = 0L
    /**
     * Read by the recorder's result callback to decide whether the finished clip is sent; the
     * touch handler sets it before calling stop().
     */
    private var cancelRecord = false
    /**
     * One of the RECORDING, WILL_CANCEL_RECORDING or STOP_RECORD codes, kept so move events only
     * pause or resume the recorder when the state actually changes.
     */
    private var currentRecorderStatus = STOP_RECORD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Starts at 220dp so the panel has a usable height before any keyboard is measured, and
        // isKeyboardOpen stays false until a keyboard at least that tall is reported.
        maxKeyboardHeight = 220.dp2px(this).toInt()
        initPermission()
        initView()
        initObserver()
        // Without a cateId extra, vm.init is not called; buildIntent is what supplies it.
        intent.getStringExtra("cateId")?.let {
            vm.init(it)
        }
        initRecorder()
    }

    /**
     * Points RecordManager at the recording directory, wires its state and result callbacks to
     * this screen, and sets 16000 Hz 16-bit PCM capture.
     */
    private fun initRecorder() {
        val file = getFileDir()
        RecordManager.getInstance().changeRecordDir(file.absolutePath)

        RecordManager.getInstance().setRecordStateListener(object : RecordStateListener {
            override fun onStateChange(state: RecordHelper.RecordState?) {
                if (state == null) {
                    return
                }
                when (state) {
                    // Any end of recording hides the overlay.
                    RecordHelper.RecordState.IDLE, RecordHelper.RecordState.FINISH, RecordHelper.RecordState.STOP -> {
                        changeRecorderStatus(STOP_RECORD)
                    }
                    RecordHelper.RecordState.RECORDING -> {
                        // A fresh recording clears any cancel flag left from an earlier gesture.
                        cancelRecord = false
                        changeRecorderStatus(RECORDING)
                    }
                    // The touch handler pauses the recorder when the finger slides out, so a
                    // paused state is shown as the "release to cancel" overlay.
                    RecordHelper.RecordState.PAUSE -> {
                        changeRecorderStatus(WILL_CANCEL_RECORDING)
                    }
                    else -> {
                    }
                }
            }

            override fun onError(error: String?) {
                Log.e(TAG, "onError: $error")
            }
        })
        val config: RecordConfig = RecordManager.getInstance().getRecordConfig()
        config.setSampleRate(16000)
        config.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT)
        RecordManager.getInstance().changeRecordConfig(config)
        // Runs after stop(); the ACTION_UP and ACTION_CANCEL branches set cancelRecord before
        // stopping, so a cancelled or too-short clip is never passed to vm.sendVoice.
        RecordManager.getInstance().setRecordResultListener {
            Log.e(TAG, "录音结果 ")
            if (!cancelRecord) {
                Log.e(TAG, "发送录音," + it.absolutePath)
                vm.sendVoice(it)
            }
        }
    }

    /**
     * From Android Q up, only microphone access is requested, because getFileDir then uses the
     * app's own files directory; older versions also need external storage for the "temp" folder.
     */
    private fun initPermission() {
        val permissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf("android.permission.RECORD_AUDIO") else arrayOf(
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        val description =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "录音权限：实现音频录制功能，需要您的录音权限。\n存储权限：为了传输语言给对方，录制的音频需要保存后上传" else "实现音频录制功能"
        PermissionUtil.requestPermissions(
            this,
            permissions,
            "录音权限使用说明",
            description,
            object : PermissionListener2 {
                override fun onGranted() {
                    // Once access is granted, the recorder setup is applied again.
                    initRecorder()
                }

                override fun onDenied() {}
                override fun onDeniedWithNeverAsk() {}
            })

    }

    private fun initObserver() {
        // Each emission replaces the whole adapter contents and scrolls to the newest (last)
        // message.
        vm.msgList.observe(this, {
            msgAdapter.clearData()
            msgAdapter.addData(it)
            msgAdapter.notifyDataSetChanged()
            if (msgAdapter.itemCount > 0)
                rvMessage.scrollToPosition(msgAdapter.itemCount - 1)
        })
        vm.onLoadHistoryComplete.observe(this, {
            Log.e(TAG, "isRefreshing: $it")
            // Stops the pull-to-refresh spinner that the refresh listener started when it asked
            // for history.
            srlRefresh.isRefreshing = false
        })

        vm.loginOutFlag.observe(this, {
            if (it) {
                // The dialog cannot be cancelled, and its only button closes the screen.
                AlertDialog.Builder(this)
                    .setPositiveButton(R.string.确定) { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }
                    .setTitle(R.string.温馨提示)
                    .setMessage(R.string.login_out_tip)
                    .setCancelable(false)
                    .show()
            }
        })
    }

    private fun initView() {
        title_tv.setText("美味到家")
        back_iv.setOnClickListener {
            finish()
        }
        // Opens the order/photo panel. With the keyboard up it only hides the keyboard; the panel
        // container is already keyboard-sized, and isShowBottomPanel=true stops
        // onKeyboardHeightChanged from collapsing it.
        ivClose.setOnClickListener {
            if (ivVoice.isSelected) {
                // 先退出语音输入模式
                ivVoice.performClick()
            }
            isShowBottomPanel = true
            changeBottomViewState(false)
            if (isKeyboardOpen()) {
                hideKeyboard()
            } else if (!isBottomPanelOpening()) {
                doPanelAnimation(true)
            }
        }
        srlRefresh.setOnRefreshListener {
            vm.requestHistoryMsg()
        }
        // Same flow as the close button, but shows the emoji grid instead of the order/photo row.
        ivEmoji.setOnClickListener {
            if (ivVoice.isSelected) {  // 先退出语音输入模式
                ivVoice.performClick()
            }
            isShowBottomPanel = true
            changeBottomViewState(true)

            if (isKeyboardOpen()) {
                hideKeyboard()
            } else if (!isBottomPanelOpening()) {
                doPanelAnimation(true)
            }
        }
        val emojiAdapter = EmojiAdapter(this)
        emojiAdapter.setOnItemClickListener { view, data ->
            val text = etText.text.toString()
            // Puts the emoji in place of the current selection and moves the cursor past it; for
            // example, text "abc" with selection 1..2 and emoji "X" gives "aXc" with the cursor at
            // 2.
            if (text.isEmpty()) {
                etText.setText(data)
                etText.setSelection(data.length)
            } else {
                val selectionStart = etText.selectionStart
                val selectionEnd = etText.selectionEnd
                val str : StringBuilder = StringBuilder()
                str.append(text.substring(0,selectionStart)).append(data).append(text.substring(selectionEnd, text.length))
                etText.setText(str)
                etText.setSelection(selectionStart + data.length)
            }
        }
        rvEmoji.layoutManager = GridLayoutManager(this, 10)
        rvEmoji.itemAnimator?.changeDuration = 0
        rvEmoji.adapter = emojiAdapter

        rvMessage.layoutManager = LinearLayoutManager(this)
        msgAdapter = ChatMessageAdapter(this)
        // Tapping a message dismisses input. Clearing isShowBottomPanel before hiding the keyboard
        // lets onKeyboardHeightChanged collapse the panel as well.
        msgAdapter.setOnItemClickListener { view, data ->
            if (isKeyboardOpen()) {
                isShowBottomPanel = false
                hideKeyboard()
            } else if (isShowBottomPanel) {
                doPanelAnimation(false)
            }
        }
        rvMessage.adapter = msgAdapter
        vPhoto.setOnClickListener {
            selectPhoto(this, REQUEST_CODE_SELECT_PHOTO, 1, 60)
        }
        // Enter is always consumed. The key-down and key-up events both reach here, but after the
        // first send clears the field the second finds it empty, so only one message goes out.
        etText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                val text = etText.text.toString()
                if (text.length > 0) {
                    vm.sendTextMessage(text)
                    etText.setText("")
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        btSend.setOnClickListener {
            val text = etText.text.toString()
            if (text.length > 0) {
                vm.sendTextMessage(text)
                etText.setText("")
            }
        }

        vOrder.setOnClickListener {
            val dialog = OrderListDialog(this)
            dialog.setOnSelectListener {
                vm.sendOrderMessage(it)
            }
            dialog.show()
        }

        // isSelected marks voice mode, and the close and emoji handlers check it to leave that
        // mode first. Entering it clears the keyboard and panel and swaps the text field for the
        // hold-to-talk view.
        ivVoice.setOnClickListener {
            val isSelect = ivVoice.isSelected.not()
            if (isSelect) {
                if (isKeyboardOpen()) {
                    hideKeyboard()
                }
                if (isBottomPanelOpening()) {
                    doPanelAnimation(false)
                }
                tvVoice.visibility = View.VISIBLE
                etText.visibility = View.GONE
            } else {
                tvVoice.visibility = View.GONE
                etText.visibility = View.VISIBLE
            }
            it.isSelected = isSelect
        }
        // Always returns true, so the view receives the whole gesture stream from down through up
        // or cancel.
        tvVoice.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without permission, startRecording asks for it and no recording starts, but
                    // startTime is still set.
                    if (startRecording()) {
                        changeRecorderStatus(RECORDING)
                    }
                    startTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Sliding out of the button pauses the recorder and sliding back resumes it,
                    // each only on a state change.
                    if (isCancelled(v, event)) {
                        if (currentRecorderStatus != WILL_CANCEL_RECORDING) {
                            RecordManager.getInstance().pause()
                            changeRecorderStatus(WILL_CANCEL_RECORDING)
                        }
                    } else {
                        if (currentRecorderStatus != RECORDING) {
                            RecordManager.getInstance().resume()
                            changeRecorderStatus(RECORDING)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isCancelled(v, event)) {
                        cancelRecord = true
                    } else {
                        val currentTime = System.currentTimeMillis()
                        // Whole seconds by integer division: a 999 ms hold gives 0 and is rejected
                        // as too short, while 1800 ms gives 1 and is sent.
                        val time = (currentTime - startTime) / 1000
                        if (time < 1L) {
                            Toast.makeText(this, getString(R.string.时间太短), Toast.LENGTH_SHORT).show()
                            cancelRecord = true
                        } else {
                            cancelRecord = false
                        }
                    }
                    Log.e(TAG, "停止录音：$cancelRecord")
                    // The cancel decision is made before stop() so the result callback reads the
                    // final cancelRecord value.
                    RecordManager.getInstance().stop()
                    changeRecorderStatus(STOP_RECORD)
                }
                MotionEvent.ACTION_CANCEL -> {
                    // 丢弃发送数据
                    cancelRecord = true
                    RecordManager.getInstance().stop()
                    changeRecorderStatus(STOP_RECORD)
                }
            }
            return@setOnTouchListener true
        }
    }

    //录音状态改变
    private fun changeRecorderStatus(recorderStatus: Int) {
        this.currentRecorderStatus = recorderStatus
        when (recorderStatus) {
            RECORDING -> {
                ll_rec_status.visibility = View.VISIBLE
                ll_rec_status.isSelected = false
                iv_rec_status.clearAnimation()
                val drawable = ContextCompat.getDrawable(this, R.drawable.voice_recording_anim)
                    as AnimationDrawable
                iv_rec_status.background = drawable
                drawable.start()
                tv_rec_status.setText(R.string.手指上滑取消)
            }
            WILL_CANCEL_RECORDING -> {
                iv_rec_status.background = ContextCompat.getDrawable(this, R.mipmap.icon_cancel_rec)
                tv_rec_status.setText(R.string.松开手指取消发送)
                ll_rec_status.isSelected = true
            }
            STOP_RECORD -> {
                ll_rec_status.visibility = View.GONE
            }
        }
    }

    /**
     * A touch counts as cancelling when it is left or right of the view, or more than 40 px above
     * its top edge. For example, with the view's top at screen y 1500, rawY 1459 cancels and rawY
     * 1461 does not.
     */
    private fun isCancelled(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        if (event.rawX < location[0] || event.rawX > location[0] + view.width || event.rawY < location[1] - 40) {
            return true
        }
        return false
    }

    private fun startRecording(): Boolean {
        if (!isPermissionGranted()) {
            initPermission()
            return false
        }
        RecordManager.getInstance().start()
        return true
    }

    /**
     * Checks the same permission set that initPermission requests for this Android version.
     */
    private fun isPermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rxPermissions.isGranted("android.permission.RECORD_AUDIO")
        } else {
            rxPermissions.isGranted("android.permission.RECORD_AUDIO")
                    && rxPermissions.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }

    private fun getFileDir(): File {
        val file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 应用专属目录
            filesDir
        } else {
            File(Environment.getExternalStorageDirectory(), "temp")
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Any non-zero height counts as open, including a panel still animating.
     */
    private fun isBottomPanelOpening() = fmContainer.height > 0

    /**
     * The panel container holds both contents, and only one of them is shown at a time.
     */
    private fun changeBottomViewState(isDisplayEmoji: Boolean) {
        if (isDisplayEmoji) {
            fmEmoji.visibility = View.VISIBLE
            clOrderAndPhoto.visibility = View.GONE
        } else {
            fmEmoji.visibility = View.GONE
            clOrderAndPhoto.visibility = View.VISIBLE
        }
    }

    /**
     * Open only when the reported height reaches the tallest height seen so far, which starts at
     * the 220dp default.
     */
    private fun isKeyboardOpen() = currentKeyboardHeight >= maxKeyboardHeight

    override fun onResume() {
        super.onResume()
        keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardHeightProvider.close()
        RecordManager.getInstance().stop()
        // The recorder outlives this screen, so it lets go of its listeners.
        RecordManager.getInstance().setRecordStateListener(null)
        RecordManager.getInstance().setRecordResultListener(null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Starts the provider on every focus change, whether focus is gained or lost.
        keyboardHeightProvider.start()
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etText.windowToken, 0)
    }

    /**
     * Keeps the tallest and smallest heights seen, and resizes the panel container to their
     * difference while the keyboard is up so the panel can replace it without the layout jumping.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        currentKeyboardHeight = height
        maxKeyboardHeight = Math.max(maxKeyboardHeight, currentKeyboardHeight)
        minKeyboardHeight = Math.min(minKeyboardHeight, currentKeyboardHeight)
        if (height > 0) {
            val layoutParams = fmContainer.layoutParams
            layoutParams.height = maxKeyboardHeight - minKeyboardHeight
            fmContainer.layoutParams = layoutParams
            clBottom.translationY = 0f
        }

        // The keyboard has closed and no panel was asked for, so the panel is collapsed too.
        if (height == minKeyboardHeight && !isShowBottomPanel && maxKeyboardHeight != 0) {
            doPanelAnimation(false)
        }
        // Once the keyboard is fully up, the next close is treated as a plain dismissal unless a
        // button sets the flag again.
        if (height == maxKeyboardHeight) {
            isShowBottomPanel = false
        }
        Log.e("TAG", "onKeyboardHeightChanged: $height")
    }

    /**
     * Animates the container's layout height between 0 and maxKeyboardHeight - minKeyboardHeight
     * over 200 ms. It does nothing if the container is already at the target, and cancels any
     * running animation so two never fight over the height.
     */
    private fun doPanelAnimation(isOpen: Boolean) {
        val height = fmContainer.height
        if (isOpen && height == (maxKeyboardHeight - minKeyboardHeight)
            || !isOpen && height == 0
        ) {
            return
        }
        animation?.cancel()
        animation =
            if (isOpen) ValueAnimator.ofInt(0, maxKeyboardHeight - minKeyboardHeight) else ValueAnimator.ofInt(
                (maxKeyboardHeight - minKeyboardHeight),
                0
            )
        animation?.duration = 200
        animation?.interpolator = LinearInterpolator()
        animation?.addUpdateListener {
            fmContainer.layoutParams = fmContainer.layoutParams.apply {
                this.height = it.animatedValue as Int
            }
        }
        animation?.start()
    }

    companion object {
        /**
         * The extra set here is the cateId that onCreate passes to vm.init.
         */
        fun buildIntent(context: Context, cateId: String): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("cateId", cateId)
            return intent
        }

        private val TAG = ChatActivity::class.java.canonicalName
        /**
         * Request code for the photo picker started by vPhoto and checked in onActivityResult.
         */
        private const val REQUEST_CODE_SELECT_PHOTO = 18
        /**
         * The three recorder UI states handled by changeRecorderStatus and stored in
         * currentRecorderStatus.
         */
        private const val RECORDING = 19//按住
        private const val WILL_CANCEL_RECORDING = 20//按住上滑
        private const val STOP_RECORD = 21//松开
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            // Takes the first selected path, and an empty result list is treated like no result.
            val path = parseResult(data, resultCode)?.let { if (it.isEmpty()) null else it }?.get(0)
            vm.sendPhoto(File(path))
            Log.e(TAG, "onActivityResult: $path")
        }
    }
}
