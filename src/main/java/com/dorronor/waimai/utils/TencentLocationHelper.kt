package com.dorronor.waimai.utils

import android.app.Activity
import android.os.Looper
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

/**
 * Asks Tencent's location service for one fresh fix and reports it, or the failure, on the main
 * thread. Without an activity (a detached fragment) nothing is asked.
 */
class TencentLocationHelper(private val activity: Activity?) {

    interface LocationCallback {
        fun onLocation(pLastLocation: TencentLocation)
        fun onStatus(status: Boolean, source: String)
        fun onLocationFailed(pError: Int, pS: String?)
    }

    fun startLocation(callback: LocationCallback) {
        val manager = TencentLocationManager.getInstance(activity ?: return)
        val listener = object : TencentLocationListener {
            override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
                manager.removeUpdates(this)
                if (error == TencentLocation.ERROR_OK && location != null) {
                    callback.onLocation(location)
                } else {
                    callback.onLocationFailed(error, reason)
                }
            }

            // A provider's status change: status 1 means it is enabled.
            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                callback.onStatus(status == 1, name ?: "")
            }
        }
        val result = manager.requestSingleFreshLocation(TencentLocationRequest.create(), listener, Looper.getMainLooper())
        if (result != 0) {
            callback.onLocationFailed(result, "request refused")
        }
    }
}
