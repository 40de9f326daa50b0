/*
 * Holds one customer-service chat as LiveData: init stores the cate_id and loads the newest
 * history page, requestHistoryMsg prepends older pages, and each send or upload appends the
 * message the server returns. Every request goes through call, which runs it on the io scheduler
 * and handles the answer on the main thread. The error code "0" hands data on, "101" raises
 * loginOutFlag, and any other code shows its message. The cate_id set by init goes into every
 * request body, so init has to run before any send.
 */
package com.dorronor.common.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorronor.common.model.ChatMessage
import com.dorronor.common.model.ChatOrder
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.reflect.Type

/** The conversation with customer service for one cate_id, oldest message first. */
class ChatViewModel : ViewModel() {
    private val gson = Gson()
    private val disposables = CompositeDisposable()
    /**
     * Empty until init runs, and json puts it into every request, so a send made before init
     * carries an empty cate_id.
     */
    private var cateId = ""
    private val messages = MutableLiveData<List<ChatMessage>>()
    private val historyComplete = MutableLiveData<Boolean>()
    /**
     * Starts false and turns true when any answer carries error code "101".
     */
    private val loginOut = MutableLiveData(false)
    val msgList: LiveData<List<ChatMessage>> = messages
    val onLoadHistoryComplete: LiveData<Boolean> = historyComplete
    val loginOutFlag: LiveData<Boolean> = loginOut

    fun init(cateId: String) {
        // A recreated activity (e.g. after a rotation) keeps the loaded conversation.
        if (messages.value != null) return
        this.cateId = cateId
        requestHistoryMsg()
    }

    /** Prepends the page older than the oldest message held (the newest page when none is). */
    fun requestHistoryMsg() {
        // The msg_id of the first, oldest, message held; with no messages it is "".
        val lastId = messages.value?.firstOrNull()?.msg_id ?: ""
        // done sets historyComplete on every outcome (data, error code or network failure), so a
        // loading indicator can always stop.
        call(post("client/chat/history", "last_id" to lastId), HISTORY, { historyComplete.value = true }) { page: ChatMessage.Items ->
            messages.value = page.items.orEmpty() + messages.value.orEmpty()
        }
    }

    /**
     * Posts a text message and appends the message the server returns.
     */
    fun sendTextMessage(text: String) = send(post("client/chat/send", "type" to "text", "content" to text))

    /**
     * The order's title goes in as the content and its order_id as an extra field.
     */
    fun sendOrderMessage(order: ChatOrder) =
        send(post("client/chat/send", "type" to "order", "content" to order.title, "order_id" to order.order_id))

    fun sendPhoto(file: File) = upload("photo", file)

    fun sendVoice(file: File) = upload("voice", file)

    /**
     * Sends the file as the "file" part, with a JSON body of cate_id and the given type.
     */
    private fun upload(type: String, file: File) =
        send(HttpUtils.uploadWithObserver("client/chat/upload", json("type" to type), "file", file))

    /**
     * Appends at the end, keeping the list oldest first; sends have no completion callback.
     */
    private fun send(request: Observable<String>) =
        call(request, MESSAGE, {}) { msg: ChatMessage -> messages.value = messages.value.orEmpty() + msg }

    private fun post(path: String, vararg fields: Pair<String, String?>) = HttpUtils.postWithObserver(path, json(*fields))

    /**
     * For example, json("type" to "photo") gives {"cate_id":"<cateId>","type":"photo"}. Because
     * cate_id comes first in mapOf, a later field with the same key would replace it.
     */
    private fun json(vararg fields: Pair<String, String?>) = gson.toJson(mapOf("cate_id" to cateId, *fields))

    /**
     * type has to describe BaseResponse<T>, with HISTORY for ChatMessage.Items and MESSAGE for
     * ChatMessage, because Gson cannot check it against T.
     */
    private fun <T> call(request: Observable<String>, type: Type, done: () -> Unit, onData: (T) -> Unit) {
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            val answer: BaseResponse<T> = gson.fromJson(it, type)
            when (answer.error) {
                "0" -> onData(answer.data)
                "101" -> loginOut.value = true
                else -> ToastUtil.show(answer.message)
            }
            // Runs after every handled answer, whatever its error code.
            done()
        }, {
            // A failed request shows the throwable's message as a toast.
            ToastUtil.show(it.message)
            done()
        }))
    }

    /**
     * Clearing disposes all pending requests, so no callback writes to the LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() = disposables.clear()

    companion object {
        // TypeTokens keep the generic argument that erasure would drop, so Gson knows the type of
        // data; both are built once.
        private val HISTORY = object : TypeToken<BaseResponse<ChatMessage.Items>>() {}.type
        private val MESSAGE = object : TypeToken<BaseResponse<ChatMessage>>() {}.type
    }
}
