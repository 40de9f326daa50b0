package com.dorronor.common.adapter

import android.content.Context
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dorronor.common.model.ChatMessage
import com.dorronor.common.model.ChatOrder
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R

/** Chat rows: customer service on the left, the member on the right; text, photo, voice or order. */
class ChatMessageAdapter(private val context: Context) : BaseRvAdapter<ChatMessage>(R.layout.item_chat_msg) {
    private var player: MediaPlayer? = null

    override fun bind(holder: Holder, item: ChatMessage, position: Int) {
        val mine = item.from == "member"
        (holder.itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
        holder.v<View>(R.id.tvKefu).visibility = if (mine) View.GONE else View.VISIBLE
        holder.v<View>(R.id.tvMe).visibility = if (mine) View.VISIBLE else View.GONE
        val text = holder.v<TextView>(R.id.tvMsgText)
        val photo = holder.v<ImageView>(R.id.ivMsgPhoto)
        val voice = holder.v<View>(R.id.tvMsgVoice)
        val order = holder.v<View>(R.id.llMsgOrder)
        text.visibility = if (item.type == "text") View.VISIBLE else View.GONE
        photo.visibility = if (item.type == "photo") View.VISIBLE else View.GONE
        voice.visibility = if (item.type == "voice") View.VISIBLE else View.GONE
        order.visibility = if (item.type == "order" && item.order != null) View.VISIBLE else View.GONE
        when (item.type) {
            "text" -> text.text = item.content
            "photo" -> Glide.with(context).load(item.content).into(photo)
            "voice" -> voice.setOnClickListener { play(item.content) }
            "order" -> item.order?.let { bindChatOrder(context, order, it) }
        }
    }

    private fun play(url: String) {
        player?.release()
        player = MediaPlayer().apply {
            setOnPreparedListener { it.start() }
            setOnCompletionListener { it.release() }
            setOnErrorListener { _, _, _ -> ToastUtil.show("语音无法播放"); false }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                ToastUtil.show("语音无法播放")
            }
        }
    }
}

/** Fills an item_chat_order view (an order message, or a row of OrderListDialog). */
fun bindChatOrder(context: Context, view: View, order: ChatOrder) {
    Glide.with(context).load(order.photo).into(view.findViewById<ImageView>(R.id.ivOrderPhoto))
    view.findViewById<TextView>(R.id.tvOrder).text = "${order.title}\n￥${order.amount}  ${order.dateline ?: ""}"
}
