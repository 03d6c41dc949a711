/*
 * Application class that exposes itself through the static INSTANCE as soon as it is constructed,
 * before onCreate, and logs the device id at startup.
 */
package com.welrinor.yixuebangbang

import android.app.Application
import android.util.Log

import com.welrinor.yixuebangbang.utils.DeviceIdUtil

class App : Application() {

    lateinit var instanceId: String

    companion object {
        lateinit var INSTANCE: App
    }

    init {
        // Set in init rather than onCreate, so INSTANCE is ready as soon as the object exists.
        INSTANCE = this
    }

    override fun onCreate() {
        super.onCreate()

        Log.w("Application", DeviceIdUtil.getDeviceId(this))
    }

}
