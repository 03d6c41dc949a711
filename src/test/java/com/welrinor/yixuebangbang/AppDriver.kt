package com.welrinor.yixuebangbang

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.welrinor.yixuebangbang.account.data.context.LoginSucState
import com.welrinor.yixuebangbang.account.data.context.LogoutState
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.mvvm.common.AppManager
import com.welrinor.yixuebangbang.mvvm.http.RetrofitFactory
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import server.StubServer
import java.io.File
import java.time.Duration

/**
 * Drives the app as a user would under Robolectric: the stand-in server on loopback, the
 * activities the app starts followed one after the other, taps on what the screen shows.
 */
object AppDriver {
    /** The stand-in server of this Robolectric sandbox; the app reaches it through server.address. */
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("server.address", "http://127.0.0.1:${it.port()}/") }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A new start of the app: what a test run keeps in the app's singletons from earlier tests
     * (the signed-in state, login listeners and open screens) is let go, as at a process start.
     */
    fun reset() {
        // a test class with its own Robolectric sandbox has its own server: the app talks to this one
        System.setProperty("server.address", "http://127.0.0.1:${server.port()}/")
        // what the last test asked of the server answers before its state is let go
        val client = (RetrofitFactory::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
            .get(RetrofitFactory.instance) as Retrofit).callFactory() as OkHttpClient
        waitFor { client.dispatcher.runningCallsCount() == 0 }
        idle()
        LoginSucState.listeners.clear()
        AppManager.getInstance().exitApp(app)
        UserContext.instance.apply {
            mState = LogoutState()
            selectedSchool = null
            selectedYingbiJiaoCai = null
            selectedMaobiJiaoCai = null
            chinaCityList = emptyList()
            address = null
        }
    }

    /** The launcher screen, with the permissions a user grants when asked. */
    fun launch(cls: Class<out Activity>, intent: Intent? = null): Activity {
        server
        shadowOf(app).grantPermissions(*app.packageManager
            .getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
            .requestedPermissions)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** The next screen the app started (once the server has answered, where the app waits for it), brought up. */
    fun next(): Activity {
        var intent: Intent? = null
        waitFor("no screen was started") { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /**
     * Lets [ms] pass as for a waiting user: the main looper's clock moves on in steps, while the
     * network gets the same time for real.
     */
    fun idle(ms: Long = 0) {
        var left = ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(20, left)))
            left -= 20
        } while (left > 0)
    }

    /** Runs the looper (and lets requests answer) until [done] holds, for 30 s at most. */
    fun waitFor(what: String = "the screen did not come up", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail(what)
            idle(50)
        }
    }

    /** The windows a user sees over [activity]: the activity, then its dialogs and popups. */
    fun windows(activity: Activity): List<View> =
        listOf(activity.window.decorView) + listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    /** The texts shown on [activity]'s screen, in layout order. */
    fun texts(activity: Activity): List<String> = windows(activity).flatMap { textsOf(it) }

    private fun textsOf(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Taps the shown view whose text is [text]. */
    fun tap(activity: Activity, text: String) {
        val view = windows(activity).firstNotNullOfOrNull { find(it, text) } ?: run {
            fail("\"$text\" is not on the screen: ${texts(activity)}"); throw AssertionError()
        }
        // a label inside a control: the tap lands on the control
        generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick() ?: view.performClick()
        idle()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Writes what [activity]'s screen shows to target/screens/[name].png. */
    fun capture(activity: Activity, name: String) {
        val windows = windows(activity)
        val root = windows.first()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { w ->
            canvas.save()
            canvas.translate(((root.width - w.width) / 2).toFloat(), ((root.height - w.height) / 2).toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
