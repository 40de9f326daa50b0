package com.dorronor.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.bindChatOrder
import com.dorronor.common.model.ChatOrder
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R

/** The user's orders (client/order/items); a tap hands the order to the listener and closes. */
class OrderListDialog(context: Context) : AppCompatDialog(context) {
    private var onSelect: ((ChatOrder) -> Unit)? = null

    fun setOnSelectListener(listener: (ChatOrder) -> Unit) {
        onSelect = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_order_list)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val adapter = object : BaseRvAdapter<ChatOrder>(R.layout.item_chat_order) {
            override fun bind(holder: Holder, item: ChatOrder, position: Int) = bindChatOrder(context, holder.itemView, item)
        }
        adapter.setOnItemClickListener { _, order ->
            onSelect?.invoke(order)
            dismiss()
        }
        val rvOrders = findViewById<RecyclerView>(R.id.rvOrders)!!
        rvOrders.layoutManager = LinearLayoutManager(context)
        rvOrders.adapter = adapter
        HttpUtils.postUrlWithBaseResponse(context, "client/order/items", "", false,
            object : OnRequestSuccess<BaseResponse<ChatOrder.Items>>() {
                override fun onSuccess(url: String?, data: BaseResponse<ChatOrder.Items>?) {
                    adapter.addData(data?.data?.items.orEmpty())
                    if (adapter.itemCount == 0) findViewById<TextView>(R.id.tvOrderTip)?.text = "暂无订单"
                }

                override fun onFailure(e: Exception?) = ToastUtil.show(e?.message)
            })
    }
}
