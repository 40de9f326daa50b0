/*
 * Fills the plain screen's flContent with a RecyclerView that lists the InformationCollectionBean
 * items from client/member/collect, requested with an empty body. On success the items go to
 * InformationCollectionAdapter; on failure the exception message is shown as a toast.
 */
package com.dorronor.shequ.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.activity.PlainActivity
import com.dorronor.common.model.InformationCollectionBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.mall.model.BaseItems
import com.dorronor.waimai.adapter.InformationCollectionAdapter
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * Personal settings: the information the app collects (client/member/collect); a row opens its
 * detail.
 */
class PersonalActivity : PlainActivity("个人信息收集清单") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created and attached before the request, so the callback only has to hand
        // it data.
        val adapter = InformationCollectionAdapter(this)
        flContent.addView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        HttpUtils.postUrlWithBaseResponse(this, "client/member/collect", "", false,
            object : OnRequestSuccess<BaseResponse<BaseItems<InformationCollectionBean>>>() {
                override fun onSuccess(url: String, data: BaseResponse<BaseItems<InformationCollectionBean>>) {
                    // The items are read from the response's data wrapper; the list stays empty
                    // until the answer arrives.
                    adapter.setDataList(data.data.items)
                }

                override fun onFailure(e: Exception?) {
                    // The exception may be null here, hence the safe call.
                    ToastUtil.show(e?.message)
                }
            })
    }
}
