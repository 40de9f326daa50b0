/*
 * Runs one reverse geocoding request and turns its two listener outcomes into the caller's success
 * or failure. A reply without a result also counts as a failure.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener

/** Reverse geocoding through Tencent's search service. */
class TencentAddressSearchHelper(private val activity: Activity?) {

    interface SearchCallback {
        fun onSearchSucceed(pGeo2AddressResultObject: Geo2AddressResultObject)
        fun onSearchFailed(pCode: Int, pMessage: String)
    }

    fun geo2address(param: Geo2AddressParam, callback: SearchCallback) {
        // A null activity returns with neither callback called.
        TencentSearch(activity ?: return).geo2address(param, object : HttpResponseListener<Geo2AddressResultObject> {
            override fun onSuccess(statusCode: Int, result: Geo2AddressResultObject?) =
                if (result?.result != null) callback.onSearchSucceed(result) else callback.onSearchFailed(statusCode, "no result")

            override fun onFailure(statusCode: Int, responseString: String?, throwable: Throwable?) =
                callback.onSearchFailed(statusCode, responseString ?: throwable?.message ?: "")
        })
    }
}
