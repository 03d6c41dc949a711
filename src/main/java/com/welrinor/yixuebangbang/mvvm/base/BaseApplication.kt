/*
 * Application entry point. It publishes itself through INSTANCE, and in onCreate it sets up
 * LoadSir's state pages, the LitePal database, Preference's context and Bugly crash reporting.
 */
package com.welrinor.yixuebangbang.mvvm.base

import android.app.Application

import com.kingja.loadsir.core.LoadSir
import com.tencent.bugly.crashreport.CrashReport
import com.welrinor.yixuebangbang.mvvm.common.Preference
import com.welrinor.yixuebangbang.mvvm.common.callback.EmptyCallback
import com.welrinor.yixuebangbang.mvvm.common.callback.ErrorCallback
import com.welrinor.yixuebangbang.mvvm.common.callback.LoadingCallback
import com.welrinor.yixuebangbang.utils.AppUtils

import org.litepal.LitePal

class BaseApplication : Application() {

    companion object {
        lateinit var INSTANCE: BaseApplication
    }

    init {
        // Assigned in the constructor, before onCreate, so AppContext can read it as soon as the
        // object exists. Reading it earlier throws a lateinit error.
        INSTANCE = this
    }

    override fun onCreate() {
        super.onCreate()
        configLoadSir()
        LitePal.initialize(this)
        Preference.setContext(applicationContext)
        initBugly()
    }

    private fun configLoadSir() {
        // Registers the error, loading and empty callbacks globally. LoadSir.getDefault() in
        // BaseActivity and BaseFragment depends on this having run.
        LoadSir.beginBuilder()
            .addCallback(ErrorCallback())//添加各种状态页
            .addCallback(LoadingCallback())
            .addCallback(EmptyCallback())
            .commit()
    }

    private fun initBugly() {
        val strategy =  CrashReport.UserStrategy(applicationContext)
        strategy.appVersion = AppUtils.getVersionName(applicationContext)
        strategy.appPackageName = AppUtils.getPackageName(applicationContext)
        // 20 * 1000 sets Bugly's report delay to 20000 ms.
        strategy.appReportDelay = 20*1000L
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true, strategy)
    }
}
