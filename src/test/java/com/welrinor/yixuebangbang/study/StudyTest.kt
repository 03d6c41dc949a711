/*
 * Drives the writing-competition screens end to end under Robolectric against the server that
 * AppDriver exposes. Each test signs a fresh phone number in over HTTP, sets entries or review
 * results on the backend, then shows CompetitionPagerAdapter's pages in the nested Host activity
 * and taps through the join, submit, detail and score screens. Some helpers call the server's API
 * with OkHttp (post, signIn, joinOnServer). Others edit the JSON held in server.store in place
 * (entryOf, review), so a test can set backend state that no screen could produce. host and
 * session are per-test state, set by showLists and signIn. AppDriver.reset runs before each test,
 * and closeHost tears the host down after it.
 */
package com.welrinor.yixuebangbang.study

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.welrinor.yixuebangbang.AppDriver
import com.welrinor.yixuebangbang.AppDriver.idle
import com.welrinor.yixuebangbang.AppDriver.next
import com.welrinor.yixuebangbang.AppDriver.server
import com.welrinor.yixuebangbang.AppDriver.tap
import com.welrinor.yixuebangbang.AppDriver.texts
import com.welrinor.yixuebangbang.AppDriver.waitFor
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.study.adapter.CompetitionPagerAdapter
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.view.CompetitionDetailActivity
import com.welrinor.yixuebangbang.study.view.CompetitionJoinUserActivity
import com.welrinor.yixuebangbang.study.view.CompetitionScoreActivity
import com.welrinor.yixuebangbang.study.view.CompetitionSubmitActivity
import com.welrinor.yixuebangbang.utils.location.LocationUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Writing competitions: the two lists as CompetitionPagerAdapter makes them, join, submit, detail and score. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class StudyTest {
    /** Any host activity showing CompetitionPagerAdapter's pages; extra "page" picks the page shown. */
    class Host : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(ViewPager2(this).apply {
                adapter = CompetitionPagerAdapter(this@Host)
                // This runs inside the ViewPager2's apply block, so the adapter is already set
                // when the page is picked. Passing false for smoothScroll makes the requested page
                // current at once, with no animated scroll from page 0.
                setCurrentItem(intent.getIntExtra("page", 0), false)
            })
        }
    }

    /**
     * This is null in tests that never call showLists, such as the join test that launches its
     * screen directly. closeHost then has nothing to tear down.
     */
    private var host: ActivityController<Host>? = null
    /**
     * This is the session id from the latest signIn. joinOnServer reads it, so a test must call
     * signIn first, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var session: String

    @Before
    fun newStart() = AppDriver.reset()

    @After
    fun closeHost() {
        // Pause, stop and destroy run in that lifecycle order, undoing the create, start and
        // resume that setup ran in showLists.
        host?.pause()?.stop()?.destroy()
    }

    @Test
    fun listShowsTheCitysCompetitionsAndLoadsMoreOnPullUp() {
        signIn("13900000001")
        val lists = showLists(0, "110100")
        val list = lists.findViewById<RecyclerView>(R.id.ryc_competition)
        // For city 110100, the first page holds five competitions. A pull-up then brings one more,
        // for six rows with ids 1 to 6.
        loaded(lists, 5)
        assertTrue(texts(lists).containsAll(listOf("北京市小学生硬笔书法大赛", "比赛地点：北京市少年宫", "比赛时间：2030-05-01 09:00:00", "报名参赛")))
        // autoLoadMore returns true only when it actually starts a load. The paging test checks
        // the false case after the last page.
        assertTrue(lists.findViewById<SmartRefreshLayout>(R.id.refresh).autoLoadMore())
        loaded(lists, 6)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), rows(list).map { it.id })
    }

    @Test
    fun aRowShowsNoRankBadgeLeftFromTheCompetitionItShowedBefore() {
        signIn("13900000009")
        val lists = showLists(0, "110100")
        val list = lists.findViewById<RecyclerView>(R.id.ryc_competition)
        loaded(lists, 5)
        // the backend now holds the first competition at a level without a badge; the user pulls to refresh
        val first = server.store.get("match").getAsJsonArray("match_list")[0].asJsonObject
        first.addProperty("rank", 4)
        try {
            lists.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
            // Waiting on the row's data first separates the refreshed data arriving from the pull
            // settling, which loaded then waits for.
            waitFor { rows(list)[0].rank == 4 }
            loaded(lists, 5)
            // Row 0's view is bound again after the refresh. A null drawable shows that the badge
            // from rank 1 was cleared, not left in place.
            assertNull(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.rank_icon).drawable)
        } finally {
            first.addProperty("rank", 1)
        }
    }

    @Test
    fun joiningWithNameSchoolAndClassStoresTheEntry() {
        signIn("13900000002")
        val lists = showLists(0, "110100")
        val list = lists.findViewById<RecyclerView>(R.id.ryc_competition)
        loaded(lists, 5)
        tap(lists, "报名参赛")
        val join = next() as CompetitionJoinUserActivity
        // Both the class list and the school list must have arrived before the typed school can be
        // matched and a class can be chosen.
        waitFor { join.mViewModel.classesList.value != null && join.mViewModel.schoolList.value != null }
        join.findViewById<AutoCompleteTextView>(R.id.name_tf).setText("小明")
        join.findViewById<AutoCompleteTextView>(R.id.school_name_tf).setText("益学第一小学")
        // Opening the class picker and confirming without a choice takes the picker's first class,
        // which the next assertion expects to be 一年级1班.
        tap(join, "请选择班级")
        tap(join, "确定")
        assertTrue(texts(join).contains("一年级1班"))
        tap(join, "提交")
        waitFor { join.isFinishing }
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast())
        val entry = entryOf(1)
        assertEquals(listOf("小明", "益学第一小学", "一年级1班"), listOf("name", "school_name", "class_name").map { entry[it].asString })
        assertEquals("小明", UserContext.instance.mMatchUser!!.name)
        // After idle() lets the list reload, the competition just joined (id 1) is no longer
        // offered in the all-competitions list.
        idle()
        assertFalse(rows(list).any { it.id == 1 })
    }

    @Test
    fun myCompetitionsShowEachEntrysWorkStatus() {
        signIn("13900000003")
        // Three entries get three work states: competition 1 is left as joined, 2 is reviewed to
        // status 1 and 3 to status 3. The texts checked below include a message for each state.
        joinOnServer(1)
        review(joinOnServer(2), 1)
        review(joinOnServer(3), 3)
        val lists = showLists(1)
        val list = lists.findViewById<RecyclerView>(R.id.ryc_my_competition)
        waitFor { list.adapter!!.itemCount == 3 }
        val shown = texts(lists)
        listOf("北京市小学生硬笔书法大赛", "您的作品还未上传", "立即上传", "作品审核还需要10-15个工作日", "您上传的作品模糊不清淅", "重新上传")
            .forEach { assertTrue(it, shown.contains(it)) }
        // every entry's state panel shows its status picture
        (0 until list.childCount).forEach { assertTrue(list.getChildAt(it).findViewById<View>(R.id.state_content).height > 0) }
    }

    @Test
    fun submittingAPickedPictureUploadsItScaledAndPutsTheWorkUnderReview() {
        signIn("13900000004")
        joinOnServer(1)
        val lists = showLists(1)
        waitFor { texts(lists).contains("立即上传") }
        tap(lists, "立即上传")
        val submit = next() as CompetitionSubmitActivity
        assertFalse(submit.findViewById<Button>(R.id.confirm_button).isEnabled)
        openGallery(submit)
        // Only the start of the gallery activity is checked. pick() then plays back the gallery's
        // answer without running its UI.
        assertTrue(shadowOf(AppDriver.app).nextStartedActivity.component!!.className.contains("PictureSelector"))
        pick(picture(2000, 1500))
        // A 2000×1500 picture is shown scaled to a width of 1024. The uploaded file keeps the
        // aspect ratio: 1500 × 1024 / 2000 = 768, as asserted below.
        assertEquals(1024, (submit.findViewById<ImageView>(R.id.button_take_photo).drawable as BitmapDrawable).bitmap.width)
        tap(submit, "提交")
        waitFor { submit.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        val entry = entryOf(1)
        assertEquals(1, entry["work_status"].asInt)
        val work = server.store.works[entry["work_url"].asString]!!
        assertEquals(768, BitmapFactory.decodeByteArray(work, 0, work.size).height)
        idle()
        assertTrue(texts(lists).contains("作品审核还需要10-15个工作日"))
    }

    @Test
    fun detailAndScoreShowTheReviewWithItsStars() {
        signIn("13900000005")
        // Status 2 with release 1 makes the work count as passed. Score 85 and the comment are
        // what the score screen must show, along with the four-star text and picture.
        review(joinOnServer(1), 2, release = 1, score = 85, comment = "字迹工整，结构匀称")
        val lists = showLists(1)
        waitFor { texts(lists).contains("您的作品审核已通过") }
        tap(lists, "北京市小学生硬笔书法大赛")
        val detail = next() as CompetitionDetailActivity
        waitFor { texts(detail).contains("已通过") }
        assertTrue(texts(detail).containsAll(listOf("北京市小学生硬笔书法大赛", "北京市少年宫", "用硬笔书写一首古诗，拍照上传作品。")))
        tap(detail, "查看成绩")
        val score = next() as CompetitionScoreActivity
        assertTrue(texts(score).containsAll(listOf("恭喜你获得4个星", "85", "字迹工整，结构匀称")))
        val star = score.findViewById<ImageView>(R.id.star_view).drawable
        // getDrawable gives a new Drawable on each call. Comparing the constantState objects
        // checks that the same resource is shown.
        assertEquals(score.getDrawable(R.drawable.icon_score_star_4)!!.constantState, star.constantState)
    }

    @Test
    fun aJoinWithoutNameOrKnownSchoolIsRefused() {
        signIn("13900000006")
        // The join screen is launched straight from an Intent with match 2 and city 110100, so no
        // list screen is involved.
        val join = AppDriver.launch(CompetitionJoinUserActivity::class.java,
            Intent(AppDriver.app, CompetitionJoinUserActivity::class.java).putExtra("matchId", 2).putExtra("cityCode", "110100")) as CompetitionJoinUserActivity
        waitFor { join.mViewModel.classesList.value != null && join.mViewModel.schoolList.value != null }
        val name = join.findViewById<AutoCompleteTextView>(R.id.name_tf)
        val school = join.findViewById<AutoCompleteTextView>(R.id.school_name_tf)
        val confirm = join.findViewById<Button>(R.id.confirm_button)
        tap(join, "请选择班级")
        tap(join, "确定")
        // A school without a name keeps submit disabled. Then a name without a school keeps it
        // disabled too.
        school.setText("益学第二小学")
        assertFalse(confirm.isEnabled)
        name.setText("小明")
        school.setText("")
        assertFalse(confirm.isEnabled)
        // With both fields filled, the button can be tapped. The typed school must still match a
        // known school in the competition's area, and a partial name or an out-of-area school both
        // get the same toast.
        school.setText("小学") // only part of a school's name
        tap(join, "提交")
        assertEquals("输入的学校未找到", ShadowToast.getTextOfLatestToast())
        school.setText("益学实验小学") // a school outside the competition's area
        assertTrue(confirm.isEnabled)
        tap(join, "提交")
        assertEquals("输入的学校未找到", ShadowToast.getTextOfLatestToast())
        // After 300 ms more, the screen is still open and no entry with this phone reached the
        // store.
        idle(300)
        assertFalse(join.isFinishing)
        assertTrue(server.store.matchJoins.values.none { it["phone"].asString == "13900000006" })
    }

    @Test
    fun pagingStopsWhenTheServerHasNoMore() {
        signIn("13900000007")
        // City 440100 has a single competition, so the first page is also the last one.
        val lists = showLists(0, "440100")
        val list = lists.findViewById<RecyclerView>(R.id.ryc_competition)
        val refresh = lists.findViewById<SmartRefreshLayout>(R.id.refresh)
        loaded(lists, 1)
        assertEquals("广东省小学生书法大赛", rows(list)[0].name)
        assertTrue(refresh.autoLoadMore())
        // The footer text and a settled state together show that the load ended with no more data.
        // A further autoLoadMore then returns false and starts nothing.
        waitFor { texts(lists).contains("没有更多数据了") && refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aPictureUnder512PxIsRefused() {
        signIn("13900000008")
        joinOnServer(1)
        val lists = showLists(1)
        waitFor { texts(lists).contains("立即上传") }
        tap(lists, "立即上传")
        val submit = next() as CompetitionSubmitActivity
        openGallery(submit)
        // A 500×300 picture is refused with a toast, and submit stays disabled because no picture
        // was accepted.
        pick(picture(500, 300))
        assertEquals("图片太小啦~", ShadowToast.getTextOfLatestToast())
        assertFalse(submit.findViewById<Button>(R.id.confirm_button).isEnabled)
    }

    /** The two lists in a host, page 0 (all, for the city the device is located in) or 1 (mine). */
    private fun showLists(page: Int, cityCode: String = "110100"): FragmentActivity {
        // This is a bare read of server; its value is discarded.
        server
        // The located city is what the all-competitions page loads by. The other fields of Address
        // are left empty or null.
        UserContext.instance.address = LocationUtils.Address("", "", cityCode, null)
        // The permissions are granted before the host starts, so every screen opened from it
        // already holds them.
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        // Robolectric's setup() takes the host through create, start and resume and makes it
        // visible. The page is picked from the "page" extra.
        host = Robolectric.buildActivity(Host::class.java, Intent(AppDriver.app, Host::class.java).putExtra("page", page)).setup()
        // idle() lets the first load run before the activity is handed back.
        return host!!.get().also { idle() }
    }

    /** Waits until the list shown holds [count] rows and the pull has settled. */
    private fun loaded(lists: FragmentActivity, count: Int) {
        val list = lists.findViewById<RecyclerView>(R.id.ryc_competition)
        // A row count alone could match while a pull is still running. Requiring RefreshState.None
        // as well means the load has finished.
        waitFor { list.adapter!!.itemCount == count && lists.findViewById<SmartRefreshLayout>(R.id.refresh).state == RefreshState.None }
    }

    /**
     * The adapter's element type is erased at runtime, so this cast to CompetitionBean rows is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<CompetitionBean, *>).data

    /**
     * Taps the picture area, which opens the gallery. PictureSelector ignores a tap within 600 ms of
     * its last one by the uptime clock, which restarts with each test: its last time is forgotten.
     */
    private fun openGallery(submit: CompetitionSubmitActivity) {
        // lastClickTime is a private static field, so the receiver is null. A value far below any
        // uptime makes the 600 ms check pass on the next tap.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1_000_000L)
        submit.findViewById<ImageView>(R.id.button_take_photo).performClick()
    }

    /** What the gallery hands back when the user picks the picture in [file]. */
    private fun pick(file: File) {
        // Only realPath is set on the LocalMedia. The listener is called as the selector would
        // call it when the user picks, and idle() lets the submit screen handle the result.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia().apply { realPath = file.path }))
        idle()
    }

    private fun picture(width: Int, height: Int): File {
        // The size is in the file name, so pictures of different sizes in the cache directory
        // don't overwrite one another.
        val file = File(AppDriver.app.cacheDir, "work_${width}x$height.png")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        // PNG is lossless, so the quality argument of 100 has no effect. The file holds exactly
        // width×height pixels.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun post(api: String, vararg fields: Pair<String, Any>): JsonObject {
        // mapOf keeps the last value for a repeated key. Gson turns the map into one JSON object
        // body.
        val body = Gson().toJson(mapOf(*fields)).toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("http://127.0.0.1:${server.port()}/api/$api").post(body).build()
        // execute() is synchronous, so the server has answered before this returns. The reply body
        // is parsed as a JSON object.
        return JsonParser.parseString(OkHttpClient().newCall(request).execute().body!!.string()).asJsonObject
    }

    /** A user who registered and logged in earlier. */
    private fun signIn(phone: String) {
        // Registering needs the expire_time and sign from the code request. The code itself is
        // read from server.store.codes, since no message is sent anywhere.
        val sent = post("GetPhoneVerifyCodeA", "phone_number" to phone)
        post("RegisterNewUser", "phone_number" to phone, "password" to "pw1234", "verify_code" to server.store.codes[phone]!!.code,
            "expire_time" to sent["expire_time"].asString, "sign" to sent["sign"].asString)
        // The user object comes from the "user" field of the login reply. loginSuccess then makes
        // the app's screens see it as the signed-in user.
        val user = Gson().fromJson(post("Login", "phone_number" to phone, "password" to "pw1234")["user"], User::class.java)
        session = user.session_id
        UserContext.instance.loginSuccess(user)
    }

    /** An entry the user made earlier; its match id. */
    private fun joinOnServer(matchId: Int): Int {
        // The whole reply is the assertion message, so a failure shows what the server said. A
        // handle_res of 0 means the server accepted the entry.
        val rsp = post("JoinMatch", "session_id" to session, "match_id" to matchId, "name" to "小红", "school_id" to 1, "class_name" to "二年级1班")
        assertEquals(rsp.toString(), 0, rsp["handle_res"].asInt)
        return matchId
    }

    private fun entryOf(matchId: Int): JsonObject =
        server.store.matchJoins.values.first { it["match_id"].asInt == matchId && it["user_id"].asInt == UserContext.instance.getMUser()!!.id }

    /** What the competition's reviewers decide on the backend. */
    private fun review(matchId: Int, workStatus: Int, release: Int = 0, score: Int = 0, comment: String? = null) {
        entryOf(matchId).apply {
            addProperty("work_status", workStatus)
            addProperty("release_status", release)
            addProperty("score", score)
            // A null comment becomes a JSON null through Gson's addProperty, not a missing field.
            addProperty("comment", comment)
        }
    }
}
