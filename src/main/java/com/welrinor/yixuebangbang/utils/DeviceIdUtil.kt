package com.welrinor.yixuebangbang.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceIdUtil {
    /**
     * The device's ANDROID_ID; where it has none, an id made once and kept in the app's settings.
     */
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }
}
