package com.dorronor.common.adapter

import android.content.Context
import android.widget.TextView
import com.dorronor.waimai.R

/**
 * The emoji panel: a fixed list of emoji strings; a tap hands the emoji to the item listener.
 */
class EmojiAdapter(context: Context) : BaseRvAdapter<String>(R.layout.item_chat_emoji) {
    init {
        data.addAll(EMOJIS.split(" "))
    }

    override fun bind(holder: Holder, item: String, position: Int) {
        holder.v<TextView>(R.id.tvEmoji).text = item
    }

    companion object {
        private const val EMOJIS = "😀 😁 😂 🤣 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 🙂 🤗 🤔 😐 😑 😶 " +
            "🙄 😏 😣 😥 😮 😯 😪 😫 😴 😌 😛 😜 😝 😒 😓 😔 😕 🙃 😲 😭 " +
            "👍 👎 👌 👏 🙏 💪 🌹 🎉 ❤ 💔"
    }
}
