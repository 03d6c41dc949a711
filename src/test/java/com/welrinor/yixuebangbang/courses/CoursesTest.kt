/*
 * Drives the course and video screens end to end under Robolectric. Tests launch activities
 * through AppDriver, tap views by their shown text and wait on the local HTTP server's answers.
 * Most of them then check which media URL a Jzvd player holds. State that outlives a test sits
 * outside the test instance: UserContext's user, grade and chosen textbooks, Jzvd's playing video,
 * and the server's store. newStart clears the first two, and a test that edits the store restores
 * it in a finally block. Helpers sign users in over the server's API with or without a VIP expiry,
 * build the intents the screens read, and find rows and text views in the shown hierarchy.
 */
package com.welrinor.yixuebangbang.courses

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welrinor.yixuebangbang.AppDriver
import com.welrinor.yixuebangbang.AppDriver.app
import com.welrinor.yixuebangbang.AppDriver.idle
import com.welrinor.yixuebangbang.AppDriver.launch
import com.welrinor.yixuebangbang.AppDriver.next
import com.welrinor.yixuebangbang.AppDriver.server
import com.welrinor.yixuebangbang.AppDriver.tap
import com.welrinor.yixuebangbang.AppDriver.texts
import com.welrinor.yixuebangbang.AppDriver.waitFor
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.component.widgets.video.TryToSeeVideo
import com.welrinor.yixuebangbang.data.model.WordVideo
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.XieZi.data.WordType
import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType
import com.welrinor.yixuebangbang.home.guoxue.view.GuoxueVideoActivity
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.ketang.view.CourseListActivity
import com.welrinor.yixuebangbang.home.ketang.view.KetangActivity
import com.welrinor.yixuebangbang.home.ketang.view.MouthCourseActivity
import com.welrinor.yixuebangbang.home.ketang.view.NumAndPYActivity
import com.welrinor.yixuebangbang.home.ketang.view.PostureCourseActivity
import com.welrinor.yixuebangbang.home.langdu.view.LangDuVideoActivity
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.view.SongduActivity
import com.welrinor.yixuebangbang.home.shufa.view.ShuFaVideoFragment
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.home.shufa.vm.ShufaCourceViewModel
import com.welrinor.yixuebangbang.home.word.view.CommonWordVideoActivity
import com.welrinor.yixuebangbang.home.word.view.WordVideoActivity
import com.welrinor.yixuebangbang.home.ykyl.view.PracticeActivity
import com.welrinor.yixuebangbang.me.view.VIPCenterActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

/** Courses and videos against the stand-in server, then the trial limit and the lesson locks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1000dp") // a screen on which a row of lesson cards shows whole
class CoursesTest {
    @Before
    fun newStart() {
        // AppDriver.reset() comes first. The lines after it clear fields of process-wide
        // singletons (UserContext and Jzvd) that a previous test may have left set.
        AppDriver.reset()
        // a new start: the chosen textbooks and the playing video live in memory only
        UserContext.instance.selectedYingbiJiaoCai = null
        UserContext.instance.selectedMaobiJiaoCai = null
        Jzvd.releaseAllVideos()
        // the device's decoder: every video lasts a minute and shows its first frame when started
        ShadowMediaPlayer.setMediaInfoProvider {
            // Each prepared media reports 60,000 ms and a rendering-start event 1 ms in. That
            // length is what the progress bar in watch() is measured against, so progress 13 of
            // 100 is 7,800 ms.
            ShadowMediaPlayer.MediaInfo(60_000, 0).apply { scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0) }
        }
    }

    @Test
    fun calligraphyFromTheHomeTilePlaysThePointAndSampleVideosOfTheChosenTextbook() {
        // Visitor mode opens the main screen, which next() returns as the activity started after
        // onboarding.
        val main = launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        main.findViewById<View>(R.id.yingbiShufa).performClick()
        val ketang = next()
        // Polls until the lesson list loaded over HTTP is on screen.
        waitFor { texts(ketang).contains("撇") }
        assertTrue(texts(ketang).containsAll(listOf("硬笔书法", "第一单元 基本笔画", "横", "竖")))
        // The picker's grade and kind entries, then 确定; the lesson list then loads again for the
        // new choice.
        tap(ketang, "一年级上册")
        tap(ketang, "硬笔行楷")
        tap(ketang, "确定")
        waitFor { texts(ketang).contains("提") }
        // the new textbook's list comes twice (the app asks again once the textbooks answer), and a
        // list that comes anew closes an open lesson: the user waits until the list stands
        val list = ketang.findViewById<RecyclerView>(R.id.rycKetang)
        var shown = list.adapter
        var since = System.currentTimeMillis()
        waitFor {
            // A new adapter object is taken as a newly arrived list and restarts the 2 s clock.
            // For example, adapters set at 0 s and 1.5 s end the wait at about 3.5 s.
            if (list.adapter !== shown) shown = list.adapter.also { since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 2000
        }
        tap(ketang, "点") // opens the lesson's points
        // Two views now read 点: the lesson row and its point card below it. tapLast picks the
        // later one, which opens the video screen.
        waitFor { texts(ketang).count { it == "点" } == 2 }
        tapLast(ketang, "点")
        val video = next() as ShufaVideoActivity
        waitFor { texts(video).contains("文") }
        val player = video.findViewById<Jzvd>(R.id.videoPlayer)
        assertTrue(texts(video).containsAll(listOf("点", "六", "（共2课）")))
        assertTrue(url(player).endsWith("/media/yingbi_70b9.mp4"))
        // Tapping a sample word switches the player's URL in place, without starting another
        // screen.
        tap(video, "文")
        assertTrue(url(player).endsWith("/media/zhongxingbi_6587.mp4"))
        tap(video, "提")
        // Another lesson's points load over HTTP, so the test waits for its sample word before
        // reading the URL.
        waitFor { texts(video).contains("打") }
        assertTrue(url(player).endsWith("/media/yingbi_63d0.mp4"))
    }

    @Test
    fun theCalligraphyFragmentListsItsCoursesAndLoadsTheOneTapped() {
        launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        // ShuFaVideoFragment, which nothing in the app shows, in a host as a pager would show it
        val host = launch(FragmentActivity::class.java) as FragmentActivity
        // The view model is scoped to the host and handed to the fragment, so the test can watch
        // shufaCourseData for the course the fragment requests.
        val vm = ViewModelProvider(host).get(ShufaCourceViewModel::class.java)
        val page = ShuFaVideoFragment.newInstance(vm).apply {
            ketangType = KetangType.yingbiShufa
            // The list and its selected flag are set before the fragment is added; the selected
            // entry is the course expected to load first.
            keTangList = listOf(KeTang(2, "1-1", "1-11-1", "横", "1", isSelected = true), KeTang(3, "1-1", "1-11-2", "竖", "1"))
        }
        // commitNow attaches the fragment synchronously, so its request is under way before
        // waitFor starts polling.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        waitFor { vm.shufaCourseData.value?.courseNum == "1-11-1" }
        assertTrue(texts(host).containsAll(listOf("（共2课）", "横", "竖")))
        tap(host, "竖")
        waitFor { vm.shufaCourseData.value?.courseNum == "1-11-2" }
        // After the tap only the tapped entry is selected: the flag moved rather than being added.
        assertEquals(listOf(false, true), page.keTangList.map { it.isSelected })
    }

    @Test
    fun pinyinNumbersAndPosturePlayTheirVideosAndOpenTheirLessons() {
        // The visitor user is signed in directly, without going through onboarding.
        UserContext.instance.loginSuccess(UserContext.visitorUser)
        val np = launch(NumAndPYActivity::class.java)
        waitFor { texts(np).containsAll(listOf("5", "a o e", "1 2 3", "a", "ü", "b")) } // three lists, each as it comes
        val player = np.findViewById<Jzvd>(R.id.video_player)
        assertTrue(url(player).endsWith("/media/write_61.mp4")) // the first pinyin
        tap(np, "3")
        assertTrue(url(player).endsWith("/media/shuzi_3.mp4"))
        tap(np, "b")
        assertTrue(url(player).endsWith("/media/write_62.mp4"))
        // The pinyin group row opens a lesson screen instead of playing in place.
        tap(np, "a o e")
        val lesson = next() as ShufaVideoActivity
        waitFor { texts(lesson).contains("e") }
        tap(lesson, "e")
        assertTrue(url(lesson.findViewById(R.id.videoPlayer)).endsWith("/media/pinyin_65.mp4"))

        // Releasing the player here keeps the first screen's video from carrying into the next
        // screen's checks.
        leave()
        val posture = launch(PostureCourseActivity::class.java)
        waitFor { texts(posture).containsAll(listOf("运笔", "横", "竖", "捺", "握笔", "坐姿", "控笔")) }
        assertFalse(texts(posture).contains("握笔姿势"))
        val postPlayer = posture.findViewById<Jzvd>(R.id.video_player)
        assertTrue(url(postPlayer).endsWith("/media/wbzz_1.mp4"))
        tap(posture, "坐姿")
        assertTrue(url(postPlayer).endsWith("/media/wbzz_2.mp4"))
        tap(posture, "运笔")
        assertTrue(url(postPlayer).endsWith("/media/jcjx_1.mp4"))
        // A stroke in the lesson list opens the calligraphy video screen for that stroke.
        tap(posture, "竖")
        val shufa = next() as ShufaVideoActivity
        waitFor { texts(shufa).contains("山") }
        assertTrue(url(shufa.findViewById(R.id.videoPlayer)).endsWith("/media/yingbi_7ad6.mp4"))
    }

    @Test
    fun classicsFromTheHomeTileSwitchVideoAndTextAndLesson() {
        val main = launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        main.findViewById<View>(R.id.guoxueJingdian).performClick()
        val ketang = next()
        waitFor { texts(ketang).contains("总叙") }
        tap(ketang, "养不教")
        val gx = next() as GuoxueVideoActivity
        waitFor { texts(gx).contains("养不教，父之过。教不严，师之惰。") }
        val player = gx.findViewById<Jzvd>(R.id.videoPlayer)
        assertTrue(url(player).endsWith("/media/gushi_gx11-2.mp4"))
        // 译文 switches the text to the translation, while 朗读 switches the kind of video the player
        // loads.
        tap(gx, "译文")
        assertTrue(texts(gx).contains("只养育孩子而不教育，是父亲的过错；教育学生不严格，是老师的懒惰。"))
        tap(gx, "朗读")
        assertTrue(url(player).endsWith("/media/langdu_gx11-2.mp4"))
        tapLast(gx, "养不教") // the lesson playing: its video starts again, of the kind chosen
        assertTrue(url(player).endsWith("/media/langdu_gx11-2.mp4"))
        // Switching lesson keeps the read-aloud kind chosen before, and the new URL arrives
        // asynchronously, hence the wait.
        tap(gx, "总叙")
        waitFor { url(player).endsWith("/media/langdu_gx11-3.mp4") }
        assertTrue(texts(gx).any { it.startsWith("《弟子规》") })
    }

    @Test
    fun calligraphyListsAndChangesTextbookWhenTheServerListsOneKindOnlyAndNoLongerTheChosenOne() {
        // The array is the store's own, so removals change what the app is served. deepCopy keeps
        // the original elements for the restore.
        val textbooks = server.store.get("shufa").getAsJsonArray("jc_list")
        val all = textbooks.deepCopy()
        try {
            // Removing index 2 before index 1 means the second removal's index is not shifted by
            // the first.
            textbooks.remove(2) // no brush textbook (毛笔楷书) listed
            UserContext.instance.loginSuccess(UserContext.visitorUser)
            UserContext.instance.selectedGrade = "11"
            val ketang = launch(KetangActivity::class.java, course(KetangType.yingbiShufa, KetangActivity::class.java))
            waitFor { texts(ketang).contains("捺") }
            tap(ketang, "一年级上册")
            tap(ketang, "硬笔行楷")
            tap(ketang, "确定")
            waitFor { texts(ketang).contains("提") }

            textbooks.remove(1) // nor the chosen 硬笔行楷 any more
            // The course list now opens with a chosen textbook that the server no longer lists.
            // The picker must still offer what remains and save the new choice.
            val list = launch(CourseListActivity::class.java, course(KetangType.yingbiShufa))
            waitFor { texts(list).contains("提") }
            tap(list, "一年级上册")
            tap(list, "硬笔楷书")
            tap(list, "确定")
            waitFor { texts(list).contains("捺") }
            assertEquals("硬笔楷书", UserContext.instance.selectedYingbiJiaoCai?.teach_name)
        } finally {
            // The same array object is emptied and refilled, so the store keeps the reference the
            // server reads and later tests see the full list.
            while (textbooks.size() > 0) textbooks.remove(0)
            textbooks.addAll(all)
        }
    }

    @Test
    fun theReadAloudHeaderOfALessonHubOpensNothingAndItsRowOpensTheLesson() {
        UserContext.instance.loginSuccess(UserContext.visitorUser)
        UserContext.instance.selectedGrade = "11"
        val list = launch(KetangActivity::class.java, course(KetangType.yuwenShengzi, KetangActivity::class.java))
        waitFor { texts(list).contains("天地人") }
        tap(list, "天地人")
        val hub = next()
        // The lesson's name shows twice on the hub; the later one is the row tapped below.
        waitFor { texts(hub).count { it == "天地人" } == 2 }
        tap(hub, "课文诵读")
        // nextStartedActivity removes and returns the last started intent, so null here shows that
        // the header tap started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        tapLast(hub, "天地人") // the read-aloud row
        val songdu = shadowOf(app).nextStartedActivity
        assertEquals(SongduActivity::class.java.name, songdu.component!!.className)
        // -1 is only the default for a missing extra; the tapped row passes 0.
        assertEquals(0, songdu.getIntExtra("songduSelectedIndex", -1))
    }

    @Test
    fun readingAndEloquenceCoursesOpenTheirLessonVideos() {
        // A registered user with no VIP expiry.
        signIn(null)
        val list = launch(CourseListActivity::class.java, course(KetangType.langDuXiZuo))
        waitFor { texts(list).contains("我的一天") }
        assertTrue(texts(list).containsAll(listOf("朗读习作课堂", "一年级上册", "第一单元 朗读", "小小的船", "第二单元 习作")))
        tap(list, "我的一天")
        val ld = next() as LangDuVideoActivity
        waitFor { texts(ld).contains("我的一天 习作指导") }
        val player = ld.findViewById<Jzvd>(R.id.video_player)
        assertTrue(url(player).endsWith("/media/ld11-5_1.mp4"))
        // Switching lesson reloads its parts over HTTP, so waitFor checks the part title before
        // the URL is read.
        tap(ld, "小小的船")
        waitFor { texts(ld).contains("小小的船 朗读指导") }
        assertTrue(url(player).endsWith("/media/ld11-1_1.mp4"))
        // Tapping the named part plays its own video, the _2 file rather than the _1 one.
        tap(ld, "小小的船 朗读指导")
        assertTrue(url(player).endsWith("/media/ld11-1_2.mp4"))

        leave()
        val mouth = launch(MouthCourseActivity::class.java)
        waitFor { texts(mouth).contains("讲故事") }
        assertFalse(texts(mouth).contains("口部操"))
        val mouthPlayer = mouth.findViewById<Jzvd>(R.id.video_player)
        assertTrue(url(mouthPlayer).endsWith("/media/kbc_1.mp4"))
        tap(mouth, "口部操 舌操")
        assertTrue(url(mouthPlayer).endsWith("/media/kbc_2.mp4"))
        tap(mouth, "讲故事")
        val lesson = next()
        // The lesson screen fills its text and its player's URL asynchronously, so both go into
        // one wait.
        waitFor { texts(lesson).contains("讲故事") && url(lesson.findViewById(R.id.video_player)).endsWith("/media/kc11-2_1.mp4") }
    }

    @Test
    fun handwritingPracticePlaysEachWordAndTheWordVideos() {
        UserContext.instance.loginSuccess(UserContext.visitorUser)
        // The words travel as JSON. wordSelectedIndex 1 selects the second of three words.
        val words = Gson().toJson(listOf("天", "地", "a").map { Word(WordType.writeWord, it) })
        val practice = launch(PracticeActivity::class.java,
            Intent(app, PracticeActivity::class.java).putExtra("wordListJson", words).putExtra("wordSelectedIndex", 1))
        val player = practice.findViewById<Jzvd>(R.id.video_player)
        waitFor { url(player).endsWith("/media/qianbikaishu_5730.mp4") } // 地, in pencil for grade 1
        // "2/3" is index 1 plus 1, out of 3 words.
        assertTrue(texts(practice).containsAll(listOf("2/3", "硬笔书写", "天", "a")))
        // Next moves to index 2, the pinyin "a", shown as 3/3 and played from a write_ video.
        practice.findViewById<View>(R.id.next_button).performClick()
        waitFor { url(player).endsWith("/media/write_61.mp4") }
        assertTrue(texts(practice).contains("3/3"))
        // Tapping the first word in the list jumps back to it.
        tap(practice, "天")
        waitFor { url(player).endsWith("/media/qianbikaishu_5929.mp4") }

        leave()
        // wordVideo() always starts at word index 0; section 1 is asked for.
        val wordVideo = launch(WordVideoActivity::class.java, wordVideo(words, 1))
        val wordPlayer = wordVideo.findViewById<Jzvd>(R.id.video_player)
        waitFor { url(wordPlayer).endsWith("/media/bishun_5929.mp4") } // section 1: 硬笔书写
        clickRow(wordVideo, 1) // 字源
        assertTrue(url(wordPlayer).endsWith("/media/ziyuan_5929.mp4"))
        // Next moves to the second word and shows 2/3.
        wordVideo.findViewById<View>(R.id.next_button).performClick()
        waitFor { url(wordPlayer).endsWith("/media/bishun_5730.mp4") }
        assertTrue(texts(wordVideo).contains("2/3"))

        // Both URLs are built on the local server's port, so they can be compared with what the
        // player holds.
        val videos = listOf(WordVideo(WordVideoType.ZY, "http://127.0.0.1:${server.port()}/media/ziyuan_5929.mp4"),
            WordVideo(WordVideoType.YB, "http://127.0.0.1:${server.port()}/media/yanbian_5929.mp4"))
        leave()
        val common = launch(CommonWordVideoActivity::class.java,
            Intent(app, CommonWordVideoActivity::class.java).putExtra("wordVideoListJson", Gson().toJson(videos)))
        val commonPlayer = common.findViewById<Jzvd>(R.id.video_player)
        assertEquals(videos[0].url, url(commonPlayer))
        common.findViewById<View>(R.id.ml_button).performClick()
        // idle() lets the screen settle after the click so that clickRow can find a laid-out view
        // holder at position 2.
        idle()
        clickRow(common, 2)
        assertEquals(videos[1].url, url(commonPlayer))
    }

    @Test
    fun theTrialStopsAtItsFreeSecondsAndOffersVipWithoutVipButNotWithVip() {
        // A past expiry, so the user is not VIP.
        val expired = watch("2020-01-01 00:00:00", "小小的船")
        // Playing from 7.8 s for 3 s would reach 10.8 s. Instead the player paused with its
        // position between 10,000 and 10,300 ms.
        assertEquals(Jzvd.STATE_PAUSE, expired.state)
        assertTrue(expired.currentPositionWhenPlaying in 10_000L..10_300L)
        assertTrue(texts(expired.context as Activity).contains("试看已结束，开通会员观看完整视频"))
        // The start button is disabled, so the trial cannot be resumed from the player.
        assertFalse(expired.startButton.isEnabled)
        tap(expired.context as Activity, "开通会员")
        assertTrue(next() is VIPCenterActivity)

        leave()
        val vip = watch("2099-12-31 23:59:59", "江南") // another video: the player resumes one where it was left
        // With a future expiry the same 3 s take the position past 10,300 ms, and the player keeps
        // playing.
        assertEquals(Jzvd.STATE_PLAYING, vip.state)
        assertTrue(vip.currentPositionWhenPlaying > 10_300L)
        assertFalse(texts(vip.context as Activity).contains("试看已结束，开通会员观看完整视频"))
    }

    @Test
    fun lessonsPastTheFreeOnesAndVipSectionsOpenOnlyForVipAndVisitorsAreSentToLogin() {
        UserContext.instance.loginSuccess(UserContext.visitorUser)
        val visitorList = launch(CourseListActivity::class.java, course(KetangType.yingbiShufa))
        waitFor { texts(visitorList).contains("捺") }
        assertTrue(texts(visitorList).containsAll(listOf("硬笔书法课堂", "第一单元 基本笔画", "横")))
        // A visitor tapping a lesson is sent to login instead of into the lesson.
        tap(visitorList, "横")
        assertTrue(next() is LoginRegistActivity)

        signIn("2020-01-01 00:00:00")
        val locked = launch(KetangActivity::class.java, course(KetangType.yingbiShufa, KetangActivity::class.java))
        waitFor { texts(locked).contains("捺") }
        // With an expired VIP, tapping this lesson gives a toast. After 500 ms only one 捺 shows,
        // so the lesson's points did not open.
        tap(locked, "捺") // the fourth lesson of the unit
        assertEquals("开通会员后才能学习该课程", ShadowToast.getTextOfLatestToast())
        idle(500)
        assertEquals(1, texts(locked).count { it == "捺" })
        val words = Gson().toJson(listOf(Word(WordType.writeWord, "天")))
        UserContext.instance.selectedGrade = "31"
        // Section 2 is asked for, but the user is not VIP, so the list is shorter and has no brush
        // section.
        val plain = launch(WordVideoActivity::class.java, wordVideo(words, 2))
        waitFor { rows(plain) > 0 }
        assertEquals(5, rows(plain)) // 说文解字 字源 演变, 硬笔书写 笔顺
        assertFalse(texts(plain).contains("毛笔书写"))

        signIn("2099-12-31 23:59:59")
        UserContext.instance.selectedGrade = "11"
        val open = launch(KetangActivity::class.java, course(KetangType.yingbiShufa, KetangActivity::class.java))
        waitFor { texts(open).contains("捺") }
        tap(open, "捺")
        // With VIP the lesson opens, and its point card adds a second 捺.
        waitFor { texts(open).count { it == "捺" } == 2 }
        UserContext.instance.selectedGrade = "31"
        val full = launch(WordVideoActivity::class.java, wordVideo(words, 2))
        val player = full.findViewById<Jzvd>(R.id.video_player)
        // With VIP the requested section 2 plays, and the list has 10 rows against 5 without VIP.
        waitFor { url(player).endsWith("/media/maobiouti_5929.mp4") } // section 2: 毛笔书写
        assertEquals(10, rows(full))
        assertTrue(texts(full).containsAll(listOf("硬笔书写", "毛笔书写")))
    }

    /** The user goes back from the screens opened so far, which release their players as they close. */
    private fun leave() = Jzvd.releaseAllVideos()

    /** A registered user, VIP until [vipUntil] (null: never), signed in as the login screen does. */
    private fun signIn(vipUntil: String?) {
        // The last eight digits of nanoTime, zero-padded, make an 11-digit number: a time ending
        // in 00001234 gives 13900001234. This makes each call very likely a fresh phone.
        val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        // The code request returns expire_time and sign, which registration must echo together
        // with the code.
        val sent = api("GetPhoneVerifyCodeA", mapOf("device_id" to "test", "phone_number" to phone))
        api("RegisterNewUser", mapOf("device_id" to "test", "phone_number" to phone, "password" to "secret1",
            "verify_code" to server.store.codes[phone]!!.code, "expire_time" to sent["expire_time"].asString, "sign" to sent["sign"].asString))
        // The expiry is written on the server's record before Login, so the user in the login
        // answer carries it.
        server.store.userByPhone(phone).vip_expire_time = vipUntil
        val rsp = api("Login", mapOf("device_id" to "test", "phone_number" to phone, "password" to "secret1"))
        UserContext.instance.loginSuccess(Gson().fromJson(rsp.get("user"), User::class.java))
    }

    private fun api(name: String, body: Map<String, Any>): JsonObject {
        // POSTs the JSON body to /api/<name> on the local server and parses the whole answer as
        // one object. An HTTP error status makes inputStream throw.
        val c = URL("http://127.0.0.1:${server.port()}/api/$name").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** The reading [lesson] opened from the course list and its video watched from 7.8 s on for 3 s. */
    private fun watch(vipUntil: String, lesson: String): TryToSeeVideo {
        signIn(vipUntil)
        val list = launch(CourseListActivity::class.java, course(KetangType.langDuXiZuo))
        waitFor { texts(list).contains(lesson) }
        tap(list, lesson)
        val player = next().findViewById<TryToSeeVideo>(R.id.video_player)
        // The player waits in PREPARING until it receives a surface.
        waitFor { player.state == Jzvd.STATE_PREPARING }
        // SAVED_SURFACE is static, so one left by an earlier player is cleared first, and the call
        // below is taken as this player's first texture.
        JZMediaInterface.SAVED_SURFACE = null
        player.mediaInterface.onSurfaceTextureAvailable(SurfaceTexture(false), 1, 1) // the screen shows the video
        waitFor { player.state == Jzvd.STATE_PLAYING }
        idle(1000)
        // One second in, the position is still under 10 s and no offer shows.
        assertTrue(player.currentPositionWhenPlaying < 10_000L)
        assertFalse(texts(player.context as Activity).contains("试看已结束，开通会员观看完整视频"))
        player.progressBar.progress = 13 // dragged to 7.8 s
        // onStopTrackingTouch makes the player seek to the bar's position, as a drag's release
        // would.
        player.onStopTrackingTouch(player.progressBar)
        // Three seconds from 7.8 s would reach 10.8 s, past the 10,000 ms that the trial test
        // checks against.
        idle(3000)
        return player
    }

    /**
     * The cast picks putExtra's Serializable overload for the enum; cls defaults to the course
     * list.
     */
    private fun course(type: KetangType, cls: Class<*> = CourseListActivity::class.java) =
        Intent(app, cls).putExtra("ketangType", type as Serializable)

    private fun wordVideo(words: String, section: Int): Intent {
        // The word info is always fetched for 天, with an empty session and no_ssid 1, and is
        // passed on as its JSON string.
        val info = api("GetSzInfo", mapOf("device_id" to "test", "session_id" to "", "no_ssid" to 1, "shengzi" to "天")).get("sz_info")
        return Intent(app, WordVideoActivity::class.java).putExtra("wordListJson", words).putExtra("wordSelectedIndex", 0)
            .putExtra("sectionIndex", section).putExtra("wordInfo", info.toString())
    }

    /**
     * An empty string when no source is set, so endsWith checks inside waitFor keep waiting
     * instead of failing on null.
     */
    private fun url(player: Jzvd) = player.jzDataSource?.currentUrl?.toString() ?: ""

    /**
     * The adapter's full item count, not only the rows laid out.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.ryc_video).adapter!!.itemCount

    private fun clickRow(activity: Activity, position: Int) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and !! then
        // throws.
        activity.findViewById<RecyclerView>(R.id.ryc_video).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Taps the last shown view whose text is [text] (a point card under a lesson of the same name). */
    private fun tapLast(activity: Activity, text: String) {
        // Depth-first in child order. Hidden subtrees are skipped, and only TextViews whose whole
        // text equals the argument count.
        fun all(v: View): List<View> = when {
            !v.isShown -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            v is TextView && v.text.toString() == text -> listOf(v)
            else -> emptyList()
        }
        // last() throws if no shown view has the text.
        val view = all(activity.window.decorView).last()
        // The walk up from the text view clicks the view itself or its nearest clickable ancestor,
        // since a row may take the click instead of its label.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        idle()
    }
}
