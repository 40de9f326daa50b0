/*
 * Wraps runtime permission checks and requests. lacksPermissions is true if any permission is
 * missing. requestPermissions goes straight to onGranted when none is missing. Otherwise it shows
 * a hint dialog, asks for each permission through RxPermissions, and calls exactly one listener
 * method once all answers are in. The location variant adds the coarse permission and its own
 * texts. A separate dialog sends the user to this app's system settings page.
 */
package com.dorronor.waimai.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorronor.common.listener.PermissionListener2
import com.dorronor.waimai.R
import com.dorronor.waimai.widget.PermissionHintDialog
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Checks and requests runtime permissions. A null activity (a detached fragment) counts as lacking
 * and asks nothing.
 */
object PermissionUtil {

    /**
     * An empty array with a live activity gives false, because any() of nothing is false.
     */
    fun lacksPermissions(activity: Activity?, permissions: Array<String>): Boolean =
        activity == null || permissions.any {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

    /** Shows PermissionHintDialog while the system asks; nothing is asked when all are granted. */
    fun requestPermissions(activity: FragmentActivity?, permissions: Array<String>, title: String, describe: String,
                           listener: PermissionListener2) {
        // A null activity returns without calling the listener at all.
        if (activity == null) return
        if (!lacksPermissions(activity, permissions)) {
            listener.onGranted()
            return
        }
        val hint = PermissionHintDialog(activity, title, describe)
        hint.show()
        // toList waits for an answer to every permission, so the hint closes and the outcome is
        // chosen only once.
        RxPermissions(activity).requestEach(*permissions).toList().subscribe { answers ->
            hint.dismiss()
            when {
                answers.all { it.granted } -> listener.onGranted()
                // A denial without rationale means the user chose not to be asked again. That
                // outcome wins over a plain denial: [granted, denied-never-ask] gives
                // onDeniedWithNeverAsk.
                answers.any { !it.granted && !it.shouldShowRequestPermissionRationale } -> listener.onDeniedWithNeverAsk()
                else -> listener.onDenied()
            }
        }
    }

    fun requestLocationPermissions(activity: FragmentActivity?, permissions: Array<String>, listener: PermissionListener2) {
        if (activity == null) return
        // From Android 12 a request for the fine location alone is ignored: the coarse one goes with it.
        requestPermissions(activity, permissions + Manifest.permission.ACCESS_COARSE_LOCATION, activity.getString(R.string.location_permission_title),
            activity.getString(R.string.location_permission_describe), listener)
    }

    /**
     * Only offers the way to settings; nothing is re-checked when the user comes back.
     */
    fun showLocationSettingDialog(activity: Activity?) {
        if (activity == null) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.温馨提示)
            .setMessage("定位权限已被禁止，请在设置中允许本应用使用定位")
            .setPositiveButton("去设置") { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)))
            }
            .setNegativeButton(R.string.取消, null)
            .show()
    }
}
