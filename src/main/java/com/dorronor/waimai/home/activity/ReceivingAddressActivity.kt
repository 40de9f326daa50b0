/*
 * Lists cities in a RecyclerView built in code, inside the PlainActivity frame. The click listener
 * is set up before the request, so rows can be tapped as soon as they arrive. The request posts an
 * empty body to client/city/items and appends the reply's cities. A failure shows the exception
 * text as a toast. A tap returns the chosen city to the caller and closes the screen.
 */
package com.dorronor.waimai.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.activity.PlainActivity
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.model.Data_GetCity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R

/**
 * Picks the address by hand among the cities of client/city/items. A tap returns RESULT_OK with
 * address (the city's name), cityCode, lng and lat (0.0 where the text is malformed or null).
 */
class ReceivingAddressActivity : PlainActivity("选择城市") {
    /**
     * Reuses the home dialog's row layout; the photo is hidden because cities have none.
     */
    private val adapter = object : BaseRvAdapter<Data_GetCity.ItemsEntity>(R.layout.item_hp_row) {
        override fun bind(holder: BaseRvAdapter.Holder, item: Data_GetCity.ItemsEntity, position: Int) {
            holder.v<View>(R.id.ivRowPhoto).visibility = View.GONE
            holder.v<TextView>(R.id.tvRowTitle).text = item.city_name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FrameLayout>(R.id.flContent).addView(RecyclerView(this).also {
            // A view created in code needs an id for its scroll state to be saved and restored.
            it.id = R.id.rvCities
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        // lng and lat are parsed from text: "31.2" gives 31.2, while "abc" or null gives 0.0.
        adapter.setOnItemClickListener { _, city ->
            setResult(RESULT_OK, Intent()
                .putExtra("address", city.city_name)
                .putExtra("cityCode", city.city_code)
                .putExtra("lng", city.lng?.toDoubleOrNull() ?: 0.0)
                .putExtra("lat", city.lat?.toDoubleOrNull() ?: 0.0))
            // Returns at once to the caller, which reads the extras in onActivityResult.
            finish()
        }
        HttpUtils.postUrlWithBaseResponse(this, "client/city/items", "", false, object : OnRequestSuccess<BaseResponse<Data_GetCity>>() {
            override fun onSuccess(url: String?, data: BaseResponse<Data_GetCity>?) {
                // A reply with no data or no items adds nothing.
                adapter.addData(data?.data?.items.orEmpty())
            }

            override fun onFailure(e: Exception?) {
                // A null exception passes a null message to ToastUtil.
                ToastUtil.show(e?.message)
            }
        })
    }
}
