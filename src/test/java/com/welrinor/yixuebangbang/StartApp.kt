package com.welrinor.yixuebangbang

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the app from its launcher as a new user meets it, with the stand-in
 * server on loopback. Each screen's visible texts are printed and its picture written to
 * target/screens/. Not a test of its own: run it by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val splash = AppDriver.launch(SplashActivity::class.java)
        show(splash, "1-splash-privacy")
        AppDriver.tap(splash, "同意并进入")
        AppDriver.idle(SplashActivity.ANIMATION_DURATION + 100)
        val onboarding = AppDriver.next()
        show(onboarding, "2-onboarding")
        AppDriver.tap(onboarding, "游客模式")
        val main = AppDriver.next()
        AppDriver.idle(1500)
        show(main, "3-home")
        AppDriver.tap(main, "我的")
        AppDriver.idle(500)
        show(main, "4-me")
    }

    private fun show(activity: Activity, name: String) {
        println("== $name (${activity.javaClass.simpleName})")
        AppDriver.texts(activity).forEach { println("   $it") }
        AppDriver.capture(activity, name)
    }
}
