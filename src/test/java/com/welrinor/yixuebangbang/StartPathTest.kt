/*
 * Drives the app's start flow in Robolectric through AppDriver against the test server. The tests
 * assert on the texts a user sees and on which activity the app starts next. Each test begins with
 * AppDriver.reset, which drops in-memory login state and open screens. Data the app has stored
 * survives that reset within a test, and gradeChoiceIsKeptAcrossARestart depends on this. Tests
 * that edit the server's JSON store put it back in a finally block, because later tests talk to
 * the same server.
 */
package com.welrinor.yixuebangbang

import com.welrinor.yixuebangbang.AppDriver.idle
import com.welrinor.yixuebangbang.AppDriver.launch
import com.welrinor.yixuebangbang.AppDriver.next
import com.welrinor.yixuebangbang.AppDriver.tap
import com.welrinor.yixuebangbang.AppDriver.texts
import com.welrinor.yixuebangbang.AppDriver.waitFor
import android.app.Activity
import android.content.ContextWrapper
import androidx.recyclerview.widget.RecyclerView
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start path: first launch, privacy consent, onboarding, home and me tabs. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    /**
     * Runs before every test, so none inherits the previous test's signed-in state, listeners or
     * screens.
     */
    @Before
    fun newStart() = AppDriver.reset()

    @Test
    fun firstLaunchAsksConsentThenOnboardingAndASecondLaunchSkipsIt() {
        val splash = launch(SplashActivity::class.java)
        assertTrue(texts(splash).contains("同意并进入"))
        tap(splash, "同意并进入")
        // Waits past the splash animation, so the splash has started its next screen before next()
        // looks for it.
        idle(SplashActivity.ANIMATION_DURATION + 100)
        assertTrue(next() is OnboardingActivity)
        assertTrue(splash.isFinishing)

        val again = launch(SplashActivity::class.java)
        // Consent given earlier in this test is remembered, so the second launch shows no consent
        // button and goes straight on.
        assertFalse(texts(again).contains("同意并进入"))
        idle(SplashActivity.ANIMATION_DURATION + 100)
        assertTrue(next() is OnboardingActivity)
    }

    @Test
    fun exitClosesTheAppAndTheNextLaunchAsksAgain() {
        val splash = launch(SplashActivity::class.java)
        // Declining consent finishes the splash and starts no screen. Nothing records consent, so
        // the next launch shows the button again.
        tap(splash, "退出")
        idle(SplashActivity.ANIMATION_DURATION + 100)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(AppDriver.app).nextStartedActivity)
        assertTrue(texts(launch(SplashActivity::class.java)).contains("同意并进入"))
    }

    @Test
    fun visitorEntersHomeWithRecommendedVideosAndMeTab() {
        val onboarding = launch(OnboardingActivity::class.java)
        tap(onboarding, "游客模式")
        val main = next()
        assertTrue(main is MainActivity)
        val home = texts(main)
        listOf("语文生字", "硬笔书法", "毛笔书法", "国学经典", "一年级上册").forEach { assertTrue(it, home.contains(it)) }
        val list = main.findViewById<RecyclerView>(R.id.ryc_main)
        // The video rows come from the server after the screen is up, so the test waits until the
        // adapter holds more than its first two rows.
        waitFor { list.adapter!!.itemCount > 2 }
        list.scrollToPosition(2) // the header, the section title, then the first video
        idle()
        assertTrue(texts(main).containsAll(listOf("推荐课程", "识字课堂")))

        // The me tab lives in the same activity, so its texts are read from main and not from a
        // new screen.
        tap(main, "我的")
        val me = texts(main)
        assertTrue(me.contains("游客"))
        assertTrue(me.contains("开通VIP"))
        assertTrue(me.contains("账号管理"))
    }

    @Test
    fun loginOpensOnItsCodeLoginPage() {
        val onboarding = launch(OnboardingActivity::class.java)
        tap(onboarding, "登录/注册")
        val login = next()
        assertTrue(login is LoginRegistActivity)
        assertTrue(texts(login).containsAll(listOf("手机验证码登录", "获取验证码")))
    }

    @Test
    fun gradeChoiceIsKeptAcrossARestart() {
        val main = launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        // Opens the grade selector through its current label, then picks another grade.
        tap(main, "一年级上册")
        tap(main, "三年级下册")
        assertTrue(texts(main).contains("三年级下册"))

        // reset drops screens and in-memory state but not what the app saved, so a fresh
        // MainActivity must show the grade chosen before.
        AppDriver.reset()
        val restarted = launch(MainActivity::class.java)
        assertTrue(texts(restarted).contains("三年级下册"))
        // selectedGrade holds the string "32" for this choice, not the label.
        assertEquals("32", com.welrinor.yixuebangbang.account.data.context.UserContext.instance.selectedGrade)
    }

    @Test
    fun theUpdateDialogShowsOnlyForANewerVersion() {
        // The entry under "2" in the server's latest_version is edited in place, so the server
        // answers with whatever version it holds at the time of each launch.
        val latest = AppDriver.server.store.get("app").getAsJsonObject("latest_version").getAsJsonObject("2")
        val main = launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        waitFor { updateDialogOf(main) != null }
        assertTrue(texts(main).contains("检测到新版本V1.1.0, 是否更新？"))
        updateDialogOf(main)!!.dismiss()

        // With 1.0.0 the server's version is not newer than the app's. idle(1500) gives the check
        // time to answer before the test asserts that no dialog appeared.
        latest.addProperty("version", "1.0.0")
        try {
            val again = launch(MainActivity::class.java)
            idle(1500)
            assertNull(updateDialogOf(again))

            latest.addProperty("version", "10.0.0")
            val newer = launch(MainActivity::class.java)
            waitFor { updateDialogOf(newer) != null }
            assertTrue(texts(newer).contains("检测到新版本V10.0.0, 是否更新？"))
        } finally {
            latest.addProperty("version", "1.1.0")
        }
    }

    /** The dialog showing over [activity] (earlier tests' screens may still get late answers). */
    private fun updateDialogOf(activity: Activity) = ShadowDialog.getShownDialogs().firstOrNull { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
    }
}
