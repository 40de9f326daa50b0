// Stand-in for RxPermissions (not served): asks through a headless androidx Fragment.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class RxPermissions(private val activity: FragmentActivity) {
    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Always asks the system for every permission, even ones already granted, unlike
     * RxPermissions, which emits already granted permissions without asking.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(TAG) as RequestFragment?
            ?: RequestFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
        fragment.pending[++fragment.lastCode] = emitter
        fragment.requestPermissions(arrayOf(*permissions), fragment.lastCode)
    }

    class RequestFragment : Fragment() {
        val pending = HashMap<Int, ObservableEmitter<Permission>>()
        var lastCode = 0

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val emitter = pending.remove(requestCode) ?: return
            permissions.forEachIndexed { i, name ->
                val granted = grantResults[i] == PackageManager.PERMISSION_GRANTED
                emitter.onNext(Permission(name, granted, shouldShowRequestPermissionRationale(name)))
            }
            emitter.onComplete()
        }
    }

    companion object {
        private const val TAG = "RxPermissionsStandIn"
    }
}
