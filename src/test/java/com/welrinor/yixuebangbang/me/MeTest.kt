/*
 * Exercises the me tab's screens end to end. open() launches MainActivity, switches to the me tab
 * and taps an entry. The test then drives the screen it opens while reading or editing the
 * server's store to set up cases and check results. signIn() logs in a new phone number through
 * the verify-code API, hands the returned user to UserContext and returns the server's own record,
 * so assertions see what the server saved. Payment completes by handing a pay response to
 * WXPayEntryActivity and delivering the intent it starts to the open VIP screen.
 */
package com.welrinor.yixuebangbang.me

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welrinor.yixuebangbang.AppDriver
import com.welrinor.yixuebangbang.AppDriver.idle
import com.welrinor.yixuebangbang.AppDriver.launch
import com.welrinor.yixuebangbang.AppDriver.next
import com.welrinor.yixuebangbang.AppDriver.server
import com.welrinor.yixuebangbang.AppDriver.tap
import com.welrinor.yixuebangbang.AppDriver.texts
import com.welrinor.yixuebangbang.AppDriver.waitFor
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.PrivacyPolicyActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.ProtocolWebActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.TermsActivity
import com.welrinor.yixuebangbang.home.view.HomeFragment
import com.welrinor.yixuebangbang.me.view.HelpShareActivity
import com.welrinor.yixuebangbang.me.view.HelpStudyCardActivity
import com.welrinor.yixuebangbang.me.view.UpdateClassesActivity
import com.welrinor.yixuebangbang.me.view.VIPCenterActivity
import com.welrinor.yixuebangbang.onboarding.OnboardingActivity
import com.welrinor.yixuebangbang.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store
import java.net.HttpURLConnection
import java.net.URL

/** The me tab's screens: VIP, study card, share, profile, feedback, help, points and coupons. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    @Before
    fun newStart() = AppDriver.reset()

    @Test
    fun choosingAPackageAndPayingReachesTheNotPaidAnswerWithoutVip() {
        // The returned record is the server's, so later checks read what the server saved, not the
        // app's copy.
        val user = signIn()
        // the server lists a package of another kind first; the screen shows only its own kind
        val packages = server.store.get("app").getAsJsonArray("vip_package_list")
        // filter builds its list before the loop runs. Each type-1 package is then removed and
        // appended, which moves them all to the array's end.
        packages.filter { it.asJsonObject.get("type").asInt == 1 }.forEach { packages.remove(it); packages.add(it) }
        val vip = open("开通VIP")
        // Reads the summary's package name and price as a pair.
        val chosen = { listOf(R.id.vipTypeText, R.id.confirmPriceText).map { vip.findViewById<TextView>(it).text.toString() } }
        // The first package of the screen's kind is preselected.
        waitFor { chosen() == listOf("半年会员", "128") }
        assertTrue(texts(vip).containsAll(listOf("一个月会员", "一年会员", "终身会员")))
        tap(vip, "一年会员")
        assertEquals(listOf("一年会员", "198"), chosen())
        tap(vip, "立即支付")
        // Paying creates an order for this user on the server; single() also checks that there is
        // exactly one.
        waitFor { server.store.orders.values.any { it.user_id == user.id } }
        val order = server.store.orders.values.single { it.user_id == user.id }
        // The order records the package tapped.
        assertEquals(3, order.vip_package.get("id").asInt)

        // An OK pay response alone does not grant VIP. The screen asks the server, which still
        // reports the order unpaid, and the screen stays open.
        payAnswer(vip, BaseResp.ErrCode.ERR_OK)
        waitFor { ShadowToast.getTextOfLatestToast() == "获取支付结果失败" }
        assertNull(user.vip_expire_time)
        assertFalse(UserContext.instance.isVip)
        assertFalse(vip.isFinishing)

        order.paid = true // WeChat's payment notice, which only a test may stand for here
        // The same response now finds the order paid: the screen closes, and UserContext takes the
        // expiry the server set.
        payAnswer(vip, BaseResp.ErrCode.ERR_OK)
        waitFor { vip.isFinishing }
        assertTrue(UserContext.instance.isVip)
        assertEquals(user.vip_expire_time, UserContext.instance.mUser!!.vip_expire_time)
    }

    @Test
    fun aVisitorWhoPaysIsSentToLogin() {
        val main = launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        tap(main, "我的")
        tap(main, "开通VIP")
        val vip = next()
        waitFor { texts(vip).contains("半年会员") }
        // The order count before the tap, to show that paying as a visitor creates none.
        val orders = server.store.orders.size
        tap(vip, "立即支付")
        val login = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(LoginRegistActivity::class.java.name, login.component!!.className)
        // The login screen is opened with loginRegistType 1.
        assertEquals(1, login.getIntExtra("loginRegistType", 0))
        assertEquals(orders, server.store.orders.size)
    }

    @Test
    fun aStudyCardGrantsVipOnce() {
        val user = signIn()
        // A bought card, which only a test may put into the server's store here
        server.store.get("study_card").getAsJsonObject("cards").add("YXBB-2024-0001", JsonObject().apply { addProperty("valid_months", 1) })
        val card = open("使用学习卡")
        card.findViewById<EditText>(R.id.studyCardEditText).setText("YXBB-2024-0001")
        tap(card, "激活")
        waitFor { card.isFinishing }
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast())
        // The expiry comes from the server's record and must show on the me tab.
        val until = user.vip_expire_time!!
        val me = launch(MainActivity::class.java).also { tap(it, "我的") }
        waitFor { texts(me).contains("VIP会员，有效期至$until") }

        // Activating the same card again is refused, keeps the screen open and leaves the expiry
        // unchanged.
        val again = open("使用学习卡")
        again.findViewById<EditText>(R.id.studyCardEditText).setText("YXBB-2024-0001")
        tap(again, "激活")
        waitFor { ShadowToast.getTextOfLatestToast() == "该学习卡已被使用" }
        assertFalse(again.isFinishing)
        assertEquals(until, user.vip_expire_time)
    }

    @Test
    fun anUnknownCardIsRefused() {
        val user = signIn()
        val card = open("使用学习卡")
        card.findViewById<EditText>(R.id.studyCardEditText).setText("YXBB-0000-0000")
        tap(card, "激活")
        waitFor { ShadowToast.getTextOfLatestToast() == "学习卡不存在" }
        assertFalse(card.isFinishing)
        // An unknown card grants nothing, and the me tab shows no VIP.
        assertNull(user.vip_expire_time)
        val me = launch(MainActivity::class.java).also { tap(it, "我的") }
        waitFor { texts(me).contains("未开通VIP") }
    }

    @Test
    fun sharingMakesTheInviteImageAndReportsTheMissingWeChat() {
        val user = signIn()
        val main = launch(MainActivity::class.java)
        tap(main, "分享")
        // The share panel shows the user's phone number as the invite code.
        assertTrue(texts(main).containsAll(listOf("我的邀请码", user.phone_number, "微信好友", "朋友圈")))
        tap(main, "微信好友")
        // No WeChat app is installed under Robolectric, so sharing to a friend reports it missing.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast())
        val home = (main as MainActivity).supportFragmentManager.fragments.first { it is HomeFragment }
        // imageData is private and is read by reflection; it holds the invite image the share
        // built.
        val image = HomeFragment::class.java.getDeclaredField("imageData").apply { isAccessible = true }.get(home) as ByteArray
        // A PNG file starts with byte 0x89 followed by ASCII "PNG", so bytes 1 to 3 spell PNG.
        assertEquals("PNG", String(image, 1, 3))
    }

    @Test
    fun nameAndSchoolCodeChangeAndStay() {
        val user = signIn()
        val name = open("修改昵称")
        name.findViewById<EditText>(R.id.userNameEditText).setText("小明")
        tap(name, "保存")
        waitFor { name.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("小明", user.name)

        // The lower-case code is accepted, and the server links the user to school 2.
        val school = open("学校代码")
        school.findViewById<EditText>(R.id.schoolCodeEditText).setText("yx1002")
        tap(school, "确定")
        // peekNextStartedActivity leaves the intent in place, so next() below can still take it.
        waitFor { shadowOf(AppDriver.app).peekNextStartedActivity() != null }
        assertEquals(2, user.school_id)
        val classes = next()
        assertTrue(classes is UpdateClassesActivity)
        // Clicks the picker field on each poll until a NumberPicker is shown in the window.
        waitFor { classes.findViewById<View>(R.id.classesPickerLayout).performClick(); shown(classes.window.decorView).any { it is NumberPicker } }
        // the picker's own 确定 lies over the screen, after the screen's
        shown(classes.window.decorView).filterIsInstance<TextView>().last { it.text == "确定" }.performClick()
        idle()
        classes.findViewById<View>(R.id.confirmButton).performClick()
        // Confirming saves the picked class on the server's record.
        waitFor { user.default_class_id != null }
        assertEquals(101, user.default_class_id)

        // After reset the relaunched me tab still shows the new name and school, so they were
        // kept.
        AppDriver.reset()
        val me = launch(MainActivity::class.java).also { tap(it, "我的") }
        assertTrue(texts(me).contains("小明"))
        assertEquals(2, UserContext.instance.mUser!!.school_id)
    }

    @Test
    fun aSchoolWithoutClassesOffersNoClassToPick() {
        signIn()
        val classes = server.store.get("classes")
        val all = classes.get("default_class_list")
        // JsonObject.add replaces the class list with an empty one; the original array is kept in
        // all.
        classes.add("default_class_list", JsonArray())
        try {
            val school = open("学校代码")
            school.findViewById<EditText>(R.id.schoolCodeEditText).setText("yx1002")
            tap(school, "确定")
            waitFor { shadowOf(AppDriver.app).peekNextStartedActivity() != null }
            val picker = next()
            assertTrue(picker is UpdateClassesActivity)
            waitFor { picker.findViewById<View>(R.id.classesPickerLayout).performClick(); shown(picker.window.decorView).any { it is NumberPicker } }
            // With no classes the picker's 确定 picks nothing, so the screen's confirm refuses with
            // a toast and stays open.
            shown(picker.window.decorView).filterIsInstance<TextView>().last { it.text == "确定" }.performClick()
            idle()
            picker.findViewById<View>(R.id.confirmButton).performClick()
            assertEquals("请选择班级", ShadowToast.getTextOfLatestToast())
            assertFalse(picker.isFinishing)
        } finally {
            // Puts the original class list back for later tests.
            classes.add("default_class_list", all)
        }
    }

    @Test
    fun aWrongSchoolCodeIsRefused() {
        val user = signIn()
        val school = open("学校代码")
        school.findViewById<EditText>(R.id.schoolCodeEditText).setText("YX9999")
        tap(school, "确定")
        waitFor { ShadowToast.getTextOfLatestToast() == "学校代码有误" }
        // A wrong code sets no school and starts no screen.
        assertNull(user.school_id)
        assertNull(shadowOf(AppDriver.app).nextStartedActivity)
    }

    @Test
    fun feedbackIsStoredWithTheUser() {
        val user = signIn()
        val report = open("意见反馈")
        report.findViewById<EditText>(R.id.report_edit_text).setText("听写的声音太小")
        report.findViewById<EditText>(R.id.phone_edit_text).setText("13912345678")
        tap(report, "提交")
        waitFor { report.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // Feedback is appended to the store, so last() is this test's entry.
        val stored = server.store.feedback.last()
        assertEquals(listOf(user.id, "13912345678", "听写的声音太小"),
            listOf(stored.get("user_id").asInt, stored.get("phone").asString, stored.get("content").asString))
    }

    @Test
    fun theFeedbackButtonNeedsBothFields() {
        signIn()
        val report = open("意见反馈")
        val button = report.findViewById<TextView>(R.id.confirm_button)
        val content = report.findViewById<EditText>(R.id.report_edit_text)
        // The button is enabled only while both fields hold text, and it turns off again when
        // either is emptied.
        assertFalse(button.isEnabled)
        content.setText("听写的声音太小")
        assertFalse(button.isEnabled)
        report.findViewById<EditText>(R.id.phone_edit_text).setText("13912345678")
        assertTrue(button.isEnabled)
        content.setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun helpCenterOpensTheHelpPagesAndAboutUsWithTheAgreements() {
        signIn()
        val help = open("帮助中心")
        // Each help entry opens its own screen, and next() takes them in the order they started.
        tap(help, "如何分享给好友")
        assertTrue(next() is HelpShareActivity)
        tap(help, "如何使用学习卡")
        assertTrue(next() is HelpStudyCardActivity)
        tap(help, "关于我们")
        val about = next()
        assertTrue(texts(about).containsAll(listOf("v1.0.0", "《隐私政策》及《用户协议》")))
        val text = about.findViewById<TextView>(R.id.privacyText)
        for ((name, screen) in listOf("《用户协议》" to TermsActivity::class.java, "《隐私政策》" to PrivacyPolicyActivity::class.java)) {
            // Each name's first character is looked up for spans. single() checks that exactly one
            // clickable span covers it, and its onClick opens that agreement's screen.
            val at = text.text.indexOf(name)
            (text.text as Spanned).getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(text)
            assertEquals(screen, next().javaClass)
        }

        val page = "http://127.0.0.1:${server.port()}/media/agreement.html"
        // The page URL goes in as loadPage. The screen's WebView is the first child of its
        // container and records the URL it loaded.
        val web = launch(ProtocolWebActivity::class.java, android.content.Intent().putExtra("loadPage", page))
        val view = web.findViewById<android.view.ViewGroup>(R.id.web_view_container).getChildAt(0) as WebView
        assertEquals(page, shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun pointsAndTicketsShowWhatTheirViewModelsHold() {
        signIn()
        val points = open("我的积分")
        // The task list fills asynchronously, so the wait is for its two rows.
        waitFor { points.findViewById<RecyclerView>(R.id.rycPointsTask).adapter!!.itemCount == 2 }
        assertTrue(texts(points).containsAll(listOf("我的积分", "推荐给好友", "推荐成功 双方均可获得3天VIP", "我的学校")))
        val tickets = open("我的奖券")
        assertTrue(texts(tickets).contains("我的奖券"))
        // The ticket list opens empty.
        assertEquals(0, tickets.findViewById<RecyclerView>(R.id.rycTicket).adapter!!.itemCount)
    }

    /** The me tab as the signed-in user opens it, and the screen its entry [item] opens. */
    private fun open(item: String): Activity {
        // Each call launches a fresh MainActivity. Entries are tapped by text, so the me tab must
        // be showing first.
        val main = launch(MainActivity::class.java)
        tap(main, "我的")
        tap(main, item)
        return next()
    }

    /** WeChat's answer to the pay request, handed to WXPayEntryActivity, which brings back the single VIP center. */
    private fun payAnswer(vip: Activity, code: Int) {
        // setup() takes the activity to resumed before onResp receives the response.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = code })
        val back = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(VIPCenterActivity::class.java.name, back.component!!.className)
        // The intent it started goes to the already open VIP screen as a new intent, and idle()
        // lets that screen handle the result.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(vip, back)
        idle()
    }

    /** A new user signed in with a code, as the login screen leaves the app; the server's record of it. */
    private fun signIn(): Store.User {
        // %04d zero-pads the counter: the first call gives 13912340001, the second 13912340002.
        val phone = "1391234%04d".format(++users)
        // The code request's answer is reused as the login body with the code added, so every
        // field it returned is sent back.
        val sent = post("GetPhoneVerifyCodeA", JsonObject().apply { addProperty("phone_number", phone) })
        sent.addProperty("verify_code", server.store.codes[phone]!!.code)
        UserContext.instance.loginSuccess(Gson().fromJson(post("LoginUsePhoneVerifyCode", sent).get("user"), User::class.java))
        // The server's record for the phone, whose later changes the tests read.
        return server.store.userByPhone(phone)
    }

    private fun post(api: String, body: JsonObject): JsonObject {
        // POSTs the JSON to /api/<api> and parses the whole answer as one object; an error status
        // makes inputStream throw.
        val c = URL("http://127.0.0.1:${server.port()}/api/$api").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    companion object {
        /**
         * Kept in the companion object, so the count keeps rising across the fresh instance JUnit
         * makes for each test, and phones do not repeat.
         */
        private var users = 0
    }

    /**
     * Pre-order: a shown view comes before its children, and a hidden view drops its whole
     * subtree. Unlike tapLast's search, view groups are included.
     */
    private fun shown(view: View): List<View> = if (!view.isShown) emptyList()
    else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())
}
