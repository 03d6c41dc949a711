/*
 * Runtime permission requests for one activity. requestPermission asks only for the permissions
 * that are not yet granted and stores the callback. The activity must forward its
 * onRequestPermissionsResult here, which hands the outcome to the stored callback once and then
 * clears it.
 */
package com.welrinor.yixuebangbang.utils.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for permissions and reports once whether all of them were granted.
 */
class KtPermissions(private val activity: Activity) {
    private var callback: ((Boolean) -> Unit)? = null

    fun requestPermission(permissions: Array<String>, callback: (Boolean) -> Unit) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // When nothing is missing, the callback runs at once and no system dialog is shown.
            callback(true)
            return
        }
        this.callback = callback
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // An interrupted request delivers an empty result array, and this counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        callback?.invoke(granted)
        callback = null
    }

    companion object {
        private const val REQUEST_CODE = 0x5A
    }
}
