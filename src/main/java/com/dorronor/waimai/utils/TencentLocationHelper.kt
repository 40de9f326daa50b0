/*
 * Asks the location manager for one fresh fix, delivered on the main looper. The listener
 * unregisters itself on the first fix and reports either the location or the error. A request the
 * manager refuses is reported as a failure at once.
 */
package com.dorronor.waimai.utils

import android.app.Activity
import android.os.Looper
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

/** One fresh fix from Tencent's location service, reported on the main thread. */
class TencentLocationHelper(private val activity: Activity?) {

    interface LocationCallback {
        fun onLocation(pLastLocation: TencentLocation)
        fun onStatus(status: Boolean, source: String)
        fun onLocationFailed(pError: Int, pReason: String?)
    }

    fun startLocation(callback: LocationCallback) {
        // A null activity returns with no callback.
        val manager = TencentLocationManager.getInstance(activity ?: return)
        val listener = object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                // Removed first, so no later update reaches the callback.
                manager.removeUpdates(this)
                // Any error other than ERROR_OK, or a null location, goes to onLocationFailed with
                // the error code and reason.
                if (error == TencentLocation.ERROR_OK && location != null) callback.onLocation(location) else callback.onLocationFailed(error, reason)
            }

            // status 1: the provider is enabled
            override fun onStatusUpdate(name: String?, status: Int, desc: String?) = callback.onStatus(status == 1, name ?: "")
        }
        val result = manager.requestSingleFreshLocation(TencentLocationRequest.create(), listener, Looper.getMainLooper())
        // A non-zero result from the request is handed on as the failure code.
        if (result != 0) callback.onLocationFailed(result, "request refused")
    }
}
