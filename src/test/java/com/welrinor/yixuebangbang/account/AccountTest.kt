/*
 * Exercises the account screens end to end. Each test drives real activities and fragments through
 * AppDriver, then reads the test server's store (users, sessions, sent codes) to check the
 * outcome. The UI helpers (type, click, pick, code, openLogin) act on the screen, and click and
 * pick then let the looper and network run. register, signIn and post go straight to the server
 * over HTTP, as another device would. Verification codes are never guessed: they are read from
 * server.store.codes after the request. Tests that change the shared store put it back in a
 * finally block.
 */
package com.welrinor.yixuebangbang.account

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welrinor.yixuebangbang.AppDriver
import com.welrinor.yixuebangbang.AppDriver.idle
import com.welrinor.yixuebangbang.AppDriver.launch
import com.welrinor.yixuebangbang.AppDriver.next
import com.welrinor.yixuebangbang.AppDriver.tap
import com.welrinor.yixuebangbang.AppDriver.texts
import com.welrinor.yixuebangbang.AppDriver.waitFor
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.view.CommitAddressActivity
import com.welrinor.yixuebangbang.account.view.ForgotPwdActivity
import com.welrinor.yixuebangbang.account.view.InviteCodeActivity
import com.welrinor.yixuebangbang.account.view.InviteCodeFragment
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.account.view.PhoneQuickLoginFragment
import com.welrinor.yixuebangbang.account.view.SelectedClassActivity
import com.welrinor.yixuebangbang.account.view.SelectedProviceActivity
import com.welrinor.yixuebangbang.account.view.UpdateInvitePersonActivity
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.home.word.data.SearchWord
import com.welrinor.yixuebangbang.me.view.AccountManagerActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Account jobs: logins, register, reset password, one-key login, referrer, region/school/class/address, sign out and delete. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so every use goes through AppDriver's lazily started server for this sandbox.
     */
    private val server get() = AppDriver.server

    /**
     * Every test starts logged out, with no open screens and no login listeners from earlier
     * tests.
     */
    @Before
    fun newStart() = AppDriver.reset()

    @Test
    fun codeLoginStoresTheUserAndOpensMain() {
        val login = openLogin()
        val phone = "13911110001"
        val code = code(login, phone)
        // Requesting a code starts the resend countdown on the button, whose text then ends with
        // 后可重发.
        assertTrue(login.findViewById<TextView>(R.id.getVerifyCodeBtn).text.endsWith("s后可重发"))
        type(login, R.id.verifyCodeEditText, code)
        click(login, R.id.loginBtn)
        // started() consumes the started intent, so each expected screen is checked exactly once.
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(phone, UserContext.instance.mUser!!.phone_number)
        // The phone was never registered, so the code login also created the account on the
        // server.
        assertNotNull(server.store.userByPhone(phone))
    }

    @Test
    fun passwordLoginOpensMain() {
        val phone = "13911110002"
        // The account is created over HTTP first, so only the password login runs through the UI.
        register(phone, "pw1234")
        val login = openLogin()
        passwordLogin(login, phone, "pw1234")
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(phone, UserContext.instance.mUser!!.phone_number)
    }

    @Test
    fun registerLogsInAndOpensMain() {
        val login = openLogin()
        tap(login, "注册")
        val phone = "13911110003"
        type(login, R.id.verifyCodeEditText, code(login, phone))
        type(login, R.id.pwdEditText, "pw1234")
        click(login, R.id.registConfirmStepBtn)
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(phone, UserContext.instance.mUser!!.phone_number)
        // A direct Login with the chosen password must answer login_res 0, the value these tests
        // expect from a successful login. This checks that the server stored that password.
        assertEquals(0, post("Login", "phone_number" to phone, "password" to "pw1234")["login_res"].asInt)
    }

    @Test
    fun resetPasswordInThreeStepsThenTheNewOneLogsIn() {
        val phone = "13911110004"
        register(phone, "old123")
        val login = openLogin()
        // The reset steps run inside the login screen itself, step 1 and then step 2, without a
        // new activity.
        tap(login, "忘记密码")
        assertTrue(texts(login).contains("1、确认身份"))
        type(login, R.id.verifyCodeEditText, code(login, phone))
        tap(login, "下一步")
        assertTrue(texts(login).contains("2、找回密码"))
        type(login, R.id.passwordEditText, "new123")
        type(login, R.id.againPasswordEditText, "new123")
        click(login, R.id.registNextStepBtn2)
        // The success text appears only after the server has answered, hence the wait.
        waitFor { texts(login).contains("密码修改成功") }
        // 返回登录 returns to the login pages, where the new password must now work.
        tap(login, "返回登录")
        passwordLogin(login, phone, "new123")
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun oneKeyLoginIsUnavailableAndTheOtherLoginsRemain() {
        val login = launch(LoginRegistActivity::class.java) as LoginRegistActivity
        // The one-key page goes straight into the login screen's fragment container and shares the
        // activity's view model.
        show(login, PhoneQuickLoginFragment.newInstance(login.mViewModel))
        tap(login, "一键登录")
        // Until the privacy box is ticked, the tap shows only this toast.
        assertEquals("请选择同意服务协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.privacyCheck).isChecked = true
        tap(login, "一键登录") // the SDK has no token here
        waitFor { ShadowToast.getTextOfLatestToast() == "一键登录失败，请使用其他方式登录" }
        // peek leaves the queue alone; null means the failed one-key login started no screen.
        assertNull(shadowOf(AppDriver.app).peekNextStartedActivity())
        tap(login, "其他方式登录")
        assertTrue(texts(login).contains("手机验证码登录"))
    }

    @Test
    fun inviteCodeStoresTheReferrer() {
        val inviter = "13911110005"
        register(inviter, "pw1234")
        // The invitee is signed in locally, so the invite-code page sends its referrer on behalf
        // of this user.
        signIn("13911110006")
        val page = launch(InviteCodeActivity::class.java)
        type(page, R.id.phoneNumEditText, inviter)
        tap(page, "确定")
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(inviter, server.store.userByPhone("13911110006").inviter_phone)
    }

    @Test
    fun regionSchoolClassAndAddressAreStored() {
        val phone = "13911110007"
        signIn(phone)
        val region = launch(SelectedProviceActivity::class.java)
        click(region, R.id.locationPickerView)
        // Row 1 of the last wheel gives the district named in the next assertion. pick() first
        // waits for the wheels, because the list may still be loading.
        pick(region, 1)
        assertTrue(texts(region).containsAll(listOf("北京市", "海淀区")))
        tap(region, "下一步")
        val school = next()
        waitFor { texts(school).contains("益学第一小学") } // the one school of 海淀区
        tap(school, "更换学校")
        tap(school, "益学第一小学")
        tap(school, "确定")
        assertEquals(MainActivity::class.java.name, started())
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // After the save, the school id 1 is on the server and in the local user alike.
        assertEquals(1, server.store.userByPhone(phone).school_id)
        assertEquals(1, UserContext.instance.mUser!!.school_id)

        val classes = launch(SelectedClassActivity::class.java)
        click(classes, R.id.classesPickerLayout)
        // Row 1 of the last wheel is 2班 under 一年级, which the server then stores as
        // default_class_id 102.
        pick(classes, 1)
        assertTrue(texts(classes).containsAll(listOf("一年级", "2班")))
        click(classes, R.id.confirmButton)
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(102, server.store.userByPhone(phone).default_class_id)
        assertTrue(UserContext.instance.selectedClassesJson.contains("一年级2班"))
        // Joining also records the class in the local class JSON and stamps a join time.
        assertTrue(UserContext.instance.joinClassesTimestamp > 0)

        val address = launch(CommitAddressActivity::class.java)
        click(address, R.id.locationPickerView)
        // Row 0 picks the district whose names the server joins into the address string asserted
        // below.
        pick(address, 0)
        click(address, R.id.confirmButton)
        assertEquals(MainActivity::class.java.name, started())
        assertEquals("北京市北京市朝阳区", server.store.userByPhone(phone).addr)
    }

    @Test
    fun signOutFromTheMeTabEndsTheSessionAndKeepsTheAccount() {
        val phone = "13911110008"
        // The returned user carries the session id, which is used below to check that the server
        // dropped the session.
        val user = signIn(phone)
        val main = launch(MainActivity::class.java)
        tap(main, "我的")
        tap(main, "账号管理")
        val manager = next()
        tap(manager, "退出账号")
        // 确定 confirms the dialog that 退出账号 opened.
        tap(manager, "确定")
        assertEquals(OnboardingActivity::class.java.name, started())
        assertNull(UserContext.instance.mUser)
        assertNotNull(server.store.userByPhone(phone))
        // Signing out ends the server session but keeps the account.
        assertFalse(server.store.sessions.containsKey(user.session_id))
    }

    @Test
    fun deleteAccountRemovesItAndTheLocalData() {
        val phone = "13911110009"
        signIn(phone)
        // Local data made before deletion: a chosen grade and a saved SearchWord row. Deleting the
        // account must reset the first and clear the second.
        UserContext.instance.selectedGrade = "32"
        SearchWord("天").save()
        val main = launch(MainActivity::class.java)
        tap(main, "我的")
        tap(main, "账号管理")
        val manager = next()
        assertTrue(manager is AccountManagerActivity)
        tap(manager, "注销账号")
        tap(manager, "确定")
        assertEquals(OnboardingActivity::class.java.name, started())
        assertNull(server.store.userByPhone(phone))
        assertNull(UserContext.instance.mUser)
        // The grade goes back to "11", not the "32" set above.
        assertEquals("11", UserContext.instance.selectedGrade)
        assertTrue(LitePal.findAll(SearchWord::class.java).isEmpty())
    }

    @Test
    fun loginErrorsShowTheirMessages() {
        register("13911110010", "pw1234")
        val login = openLogin()
        click(login, R.id.getVerifyCodeBtn)
        // The empty-phone check answers at once with a toast, so it is asserted without waiting.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        val code = code(login, "13911110010")
        // Picks a code that surely differs from the sent one: 000001 when the sent code happens to
        // be 000000, and 000000 otherwise.
        type(login, R.id.verifyCodeEditText, if (code == "000000") "000001" else "000000")
        click(login, R.id.loginBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        tap(login, "密码登录")
        click(login, R.id.accountLoginBtn)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        type(login, R.id.phoneNumEditText, "13911110010")
        click(login, R.id.accountLoginBtn)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        type(login, R.id.pwdEditText, "wrong")
        click(login, R.id.accountLoginBtn)
        // Server-side refusals arrive as toasts after the answer, so they are waited for, unlike
        // the local field checks above.
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertNull(shadowOf(AppDriver.app).peekNextStartedActivity())
    }

    @Test
    fun registerChecksTheCodeAndRefusesARegisteredPhone() {
        val phone = "13911110011"
        register(phone, "pw1234")
        val login = openLogin()
        tap(login, "注册")
        val code = code(login, phone)
        type(login, R.id.pwdEditText, "other1")
        // Same trick as in the login test: a code that cannot match the one sent.
        type(login, R.id.verifyCodeEditText, if (code == "000000") "000001" else "000000")
        click(login, R.id.registConfirmStepBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        type(login, R.id.verifyCodeEditText, code)
        click(login, R.id.registConfirmStepBtn)
        // With the right code the server still refuses, because the phone was registered above.
        // The next line shows that the old password is untouched.
        waitFor { ShadowToast.getTextOfLatestToast() == "该手机号已注册" }
        assertEquals(0, post("Login", "phone_number" to phone, "password" to "pw1234")["login_res"].asInt)
        // the code sent to that number, typed with another
        type(login, R.id.phoneNumEditText, "13911110016")
        // The number now differs from the one the code was sent to. The app refuses before any
        // account exists for it, as the server check confirms.
        click(login, R.id.registConfirmStepBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "请先获取验证码" }
        assertNull(server.store.userByPhone("13911110016"))
    }

    @Test
    fun resetWithAWrongCodeStaysOnItsStepWithTheServersMessage() {
        val phone = "13911110012"
        register(phone, "old123")
        // the reset as its own screen, which nothing in the app starts, as the host starts it
        val reset = launch(ForgotPwdActivity::class.java) as ForgotPwdActivity
        // code() accepts any LifecycleActivity<AccountViewModel>, so the reset screen gets its
        // code the same way the login screen does.
        val code = code(reset, phone)
        type(reset, R.id.verifyCodeEditText, if (code == "000000") "000001" else "000000")
        // The wrong code is only checked by the server at the last step, so the screen still moves
        // on to step 2.
        tap(reset, "下一步")
        type(reset, R.id.passwordEditText, "new123")
        type(reset, R.id.againPasswordEditText, "new123")
        click(reset, R.id.registNextStepBtn2)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // The failure leaves the screen on step 2 and the stored password unchanged.
        assertTrue(texts(reset).contains("2、找回密码"))
        assertEquals(0, post("Login", "phone_number" to phone, "password" to "old123")["login_res"].asInt)
        // The back button steps back one page at a time and finishes the activity from step 1.
        click(reset, R.id.forgotPWDBackBtn)
        assertTrue(texts(reset).contains("1、确认身份"))
        click(reset, R.id.forgotPWDBackBtn)
        assertTrue(reset.isFinishing)
    }

    @Test
    fun unknownInviteCodesAndReferrersAreRefused() {
        val inviter = "13911110013"
        val phone = "13911110014"
        register(inviter, "pw1234")
        val login = openLogin()
        type(login, R.id.verifyCodeEditText, code(login, phone))
        type(login, R.id.inviteCodeInput, "13900000000")
        // An unknown invite code makes the whole code login fail.
        click(login, R.id.loginBtn)
        waitFor { ShadowToast.getTextOfLatestToast() == "邀请码不存在" }
        // the invite-code page sends the same login again with the code typed there
        show(login, InviteCodeFragment.newInstance(login.mViewModel), add = true)
        // add = true stacks this page over the login page, so the phone and code typed there are
        // still held for the resent login.
        type(login, R.id.invite_code_text, inviter)
        tap(login, "提交")
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(inviter, server.store.userByPhone(phone).inviter_phone)

        val page = launch(UpdateInvitePersonActivity::class.java)
        // Changing the referrer to an unknown phone is refused, and the inviter stored earlier
        // stays.
        type(page, R.id.phoneNumEditText, "13900000000")
        tap(page, "确定")
        waitFor { ShadowToast.getTextOfLatestToast() == "推荐人不存在" }
        assertNull(shadowOf(AppDriver.app).peekNextStartedActivity())
        // 跳过 leaves without a change and opens main.
        tap(page, "跳过")
        assertEquals(MainActivity::class.java.name, started())
        assertEquals(inviter, server.store.userByPhone(phone).inviter_phone)
    }

    @Test
    fun recreatedLoginAndResetScreensShowOneWorkingPage() {
        // e.g. after a rotation
        val login = Robolectric.buildActivity(LoginRegistActivity::class.java).setup().recreate().get().also { idle() }
        // The recreated activity must not stack a second code-login page over the one restored
        // with it.
        assertEquals(1, texts(login).count { it == "手机验证码登录" })
        tap(login, "注册")
        assertFalse(texts(login).contains("手机验证码登录"))
        assertTrue(texts(login).contains("获取验证码"))

        val reset = Robolectric.buildActivity(ForgotPwdActivity::class.java).setup().recreate().get().also { idle() }
        // The reset screen must likewise show step 1 only once, and back must still finish it.
        assertEquals(1, texts(reset).count { it == "1、确认身份" })
        click(reset, R.id.forgotPWDBackBtn)
        assertTrue(reset.isFinishing)
    }

    @Test
    fun aSchoolWithoutClassesOffersNoneToJoin() {
        signIn("13911110017")
        // The shared server store is edited in place: the class list is removed here and put back
        // in finally, whatever the test's outcome.
        val classes = server.store.get("classes")
        val list = classes.remove("default_class_list")
        try {
            classes.add("default_class_list", JsonArray())
            val page = launch(SelectedClassActivity::class.java) as SelectedClassActivity
            // Waits for the class list to arrive, so the confirm tap meets an empty list rather
            // than one still loading.
            waitFor { page.mViewModel.mClaseesListData.value != null }
            idle()
            click(page, R.id.confirmButton)
            // With no class to choose, confirm shows only a toast and starts no screen.
            assertEquals("请选择班级", ShadowToast.getTextOfLatestToast())
        } finally {
            classes.add("default_class_list", list)
        }
    }

    /** Onboarding's 登录/注册: the login screen on its code-login page. */
    private fun openLogin(): LoginRegistActivity {
        val onboarding = launch(OnboardingActivity::class.java)
        tap(onboarding, "登录/注册")
        return next() as LoginRegistActivity
    }

    /** Types [phone], taps 获取验证码 and, once the app has the answer, reads the code the server sent. */
    private fun code(login: LifecycleActivity<AccountViewModel>, phone: String): String {
        type(login, R.id.phoneNumEditText, phone)
        click(login, R.id.getVerifyCodeBtn)
        val vm = login.mViewModel
        // The wait ends when the screen's answer matches the server's record for this phone. That
        // means mVerifyCodeAData's sign or mVerifyCodeData's verify_code, whichever request the
        // screen made. Without this, a code stored before the answer reached the app could be
        // returned.
        waitFor {
            val sent = server.store.codes[phone]
            sent != null && (vm.mVerifyCodeAData.value?.sign == sent.sign || vm.mVerifyCodeData.value?.verify_code == sent.code)
        }
        return server.store.codes[phone]!!.code
    }

    private fun passwordLogin(login: Activity, phone: String, password: String) {
        // Switches to the password page first; the fields filled below belong to that page.
        tap(login, "密码登录")
        type(login, R.id.phoneNumEditText, phone)
        type(login, R.id.pwdEditText, password)
        click(login, R.id.accountLoginBtn)
    }

    /** A fragment nothing in the app shows, put on the login screen as its own pages are. */
    private fun show(login: LoginRegistActivity, fragment: androidx.fragment.app.Fragment, add: Boolean = false) {
        login.supportFragmentManager.beginTransaction().apply {
            // add keeps the current page underneath, and replace swaps it out. Both go on the back
            // stack, so back returns to the earlier page.
            if (add) add(R.id.fragContent, fragment) else replace(R.id.fragContent, fragment)
        }.addToBackStack(null).commit()
        idle()
    }

    /** Turns the open picker's last wheel to row [row] and taps its 确定. */
    private fun pick(activity: Activity, row: Int) {
        // Only shown pickers count, because the view tree can hold hidden ones.
        fun shown() = views(activity.window.decorView).filterIsInstance<NumberPicker>().filter { it.isShown }
        waitFor { shown().isNotEmpty() } // a picker tapped before its list came opens when the list comes
        val wheels = shown()
        wheels.last().value = row
        // The button bar is taken as the first child of the wheels' grandparent, and its child 2
        // as the 确定 button. pick() depends on this layout of the picker.
        val bar = (wheels[0].parent.parent as ViewGroup).getChildAt(0) as ViewGroup
        bar.getChildAt(2).performClick()
        idle()
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Only sets the text, with no idle. The value is read when a later click submits the page.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) {
        // Clicks by view id, which reaches buttons whose text is not unique or not shown; idle
        // then lets the click's work run.
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The class of the next screen the app starts. */
    private fun started(): String {
        // Waits without consuming, then nextStartedActivity consumes the intent, so the following
        // call sees the next one.
        waitFor { shadowOf(AppDriver.app).peekNextStartedActivity() != null }
        return shadowOf(AppDriver.app).nextStartedActivity.component!!.className
    }

    /** A registered user signed in on this device, as after a login. */
    private fun signIn(phone: String): User {
        register(phone, "pw1234")
        // The server's Login answer carries the user under "user". loginSuccess puts it into
        // UserContext, so the screens open already signed in.
        val user = Gson().fromJson(post("Login", "phone_number" to phone, "password" to "pw1234")["user"], User::class.java)
        UserContext.instance.loginSuccess(user)
        return user
    }

    /** [phone] registered from elsewhere (another device), with the code the server sent it. */
    private fun register(phone: String, password: String) {
        // The registration must send back the code request's expire_time and sign along with the
        // code, which is read from the server's store.
        val sent = post("GetPhoneVerifyCodeA", "phone_number" to phone)
        val code = server.store.codes[phone]!!.code
        val rsp = post("RegisterNewUser", "phone_number" to phone, "password" to password, "verify_code" to code,
            "expire_time" to sent["expire_time"].asString, "sign" to sent["sign"].asString)
        // Fails with the whole response as the message when registration is refused.
        assertEquals(rsp.toString(), 0, rsp["register_res"].asInt)
    }

    /** A request to the server from elsewhere (another device). */
    private fun post(name: String, vararg fields: Pair<String, Any>): JsonObject {
        // Plain HTTP to /api/<name> outside the app's Retrofit client, so AppDriver's wait on that
        // client's running calls does not cover it.
        val c = URL("http://127.0.0.1:${server.port()}/api/$name").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The fields go as one JSON object, and use closes the output stream once the body is
        // written.
        c.outputStream.use { it.write(Gson().toJson(mapOf(*fields)).toByteArray()) }
        // Reading inputStream sends the request and blocks for the answer; HttpURLConnection
        // throws here on an error status instead of returning a body.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }
}
