/*
 * Exercises the textbook and word screens under Robolectric. Home-screen tiles open KetangActivity
 * lesson lists, and lessons open hubs, video, dictation, word-test and reading screens;
 * KewenActivity's tab pager is driven through the page it currently shows. newStart resets
 * AppDriver, clears Jzvd's current player and installs a ShadowMediaPlayer info provider. That
 * provider records every opened source in played and gives it a 1000 ms length, so tests check
 * playback order from played and advance screens by idling the main looper. Helpers sign in a
 * visitor or a VIP user, find and tap views within a given tab, and read the file name a player is
 * set to. Several tests remove a lesson from server.store to make the server refuse it, then put
 * it back to check that the screen asks again.
 */
package com.welrinor.yixuebangbang.textbook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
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
import com.welrinor.yixuebangbang.home.XieZi.view.XieZiActivity
import com.welrinor.yixuebangbang.home.guoxue.view.GuoxueVideoActivity
import com.welrinor.yixuebangbang.home.ketang.view.KebenActivity
import com.welrinor.yixuebangbang.home.ketang.view.KetangActivity
import com.welrinor.yixuebangbang.home.ketang.view.KetangFuncActivity
import com.welrinor.yixuebangbang.home.kewen.view.KewenActivity
import com.welrinor.yixuebangbang.home.kewen.view.OutlineActivity
import com.welrinor.yixuebangbang.home.kewen.view.RenduTestActivity
import com.welrinor.yixuebangbang.home.kewen.view.ShufaXingshangActivity
import com.welrinor.yixuebangbang.home.kewen.view.SongduActivity
import com.welrinor.yixuebangbang.home.kewen.view.TeachTargetActivity
import com.welrinor.yixuebangbang.home.kewen.view.TingxieActivity
import com.welrinor.yixuebangbang.home.kewen.view.TingxieSelectActivity
import com.welrinor.yixuebangbang.home.kewen.view.WordAnswerActivity
import com.welrinor.yixuebangbang.home.kewen.view.WordTestActivity
import com.welrinor.yixuebangbang.home.kewen.view.WordsActivity
import com.welrinor.yixuebangbang.home.kewenSource.view.KewenSourceActivity
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.home.word.data.SearchWord
import com.welrinor.yixuebangbang.home.word.view.SearchWordActivity
import com.welrinor.yixuebangbang.home.word.view.SongDuVideoActivity
import com.welrinor.yixuebangbang.home.word.view.WordDetailActivity
import com.welrinor.yixuebangbang.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.Store
import java.io.IOException
import java.time.Duration

/** Textbook and words: lesson lists, the lesson hub and its screens, the lesson tabs, character lookup. */
@RunWith(RobolectricTestRunner::class)
class TextbookTest {
    /**
     * Each source the media player opens is recorded here, in order, as its full URL or path.
     * JUnit makes a new test instance per test, so the list starts empty each time.
     */
    private val played = mutableListOf<String>()

    @Before
    fun newStart() {
        AppDriver.reset()
        // CURRENT_JZVD is static. Without clearing it, a player left from an earlier test could
        // satisfy the waits on it.
        Jzvd.CURRENT_JZVD = null
        // every sound and video the app opens lasts one second here, as a device would play it
        val source = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
        // MediaInfo(1000, 0) gives each source a length of 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(source.get(it) as String); ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /** The home screen as a visitor, or as a signed-in user whose VIP runs until [vip]. */
    private fun home(signedIn: Boolean = false, vip: String? = null): Activity {
        // A visitor enters through onboarding's visitor button. The next activity started is the
        // home screen.
        if (!signedIn) return launch(OnboardingActivity::class.java).let { tap(it, "游客模式"); next() }
        val store = AppDriver.server.store
        // Ids start at 30000 plus the number of stored users. For example, the first call gets id
        // 30000, phone 138000030000 and session s30000.
        val u = Store.User().apply {
            id = 30000 + store.users.size; phone_number = "1380000${id}"; session_id = "s$id"
            register_time = "2024-01-01 00:00:00"; vip_expire_time = vip
        }
        // The user and the session go into the store directly, so the server accepts the session
        // without a login call.
        store.users[u.id] = u
        store.sessions[u.session_id] = u.id
        // The app-side User carries the same id, session, phone and VIP expiry as the stored one.
        UserContext.instance.loginSuccess(User(u.id, null, null, null, null, "小明", null, vip, u.register_time, u.phone_number, u.session_id, 0, null))
        return launch(MainActivity::class.java)
    }

    /** Taps a home button and waits for the lesson list it opens. */
    private fun lessons(main: Activity, button: String): Activity {
        // a tile's label lies over its image button, which takes the tap
        val tile = mapOf("语文生字" to R.id.yuwenShengzi, "硬笔书法" to R.id.yingbiShufa, "国学经典" to R.id.guoxueJingdian)[button]
        if (tile != null) main.view<View>(tile).performClick() else tap(main, button)
        // The next activity must be a KetangActivity. The wait needs at least one lesson row; an
        // adapter not set yet counts as zero.
        return next().also { a -> assertEquals(KetangActivity::class.java, a.javaClass); waitFor { (a.view<RecyclerView>(R.id.rycKetang).adapter?.itemCount ?: 0) > 0 } }
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** [wanted] on [a]'s screen, once the server has answered where the screen waits for it. */
    private fun shows(a: Activity, vararg wanted: String) {
        // runCatching swallows whatever waitFor throws. The check below then names the missing
        // text together with everything the screen shows.
        runCatching { waitFor { texts(a).containsAll(wanted.toList()) } }
        texts(a).let { t -> wanted.forEach { assertTrue("$it not in $t", t.contains(it)) } }
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** KewenActivity, which nothing in the app starts, as the host starts it (a visitor unless signed in). */
    private fun kewen(): Activity {
        // KewenActivity needs a user, so a visitor is signed in when nobody is.
        if (UserContext.instance.mUser == null) UserContext.instance.loginSuccess(UserContext.visitorUser)
        return launch(KewenActivity::class.java)
    }

    /** The page of KewenActivity's tab now shown (the pager keeps all four laid out). */
    private fun tab(kewen: Activity): View {
        val pager = kewen.view<ViewPager>(R.id.tab_view)
        // requireView throws IllegalStateException if the fragment returned has no view yet.
        return (pager.adapter as FragmentStatePagerAdapter).getItem(pager.currentItem).requireView()
    }

    /** The shown view within [root] whose text is [text]. */
    private fun within(root: View, text: String): View? = when {
        // Hidden subtrees are skipped whole. Text in a tab that is laid out but not shown is never
        // matched.
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        else -> (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { within(g.getChildAt(it), text) } }
    }

    /** Taps the control showing [text] within [root]. */
    private fun tapIn(root: View, text: String) {
        // From the matching text, the walk goes up through the parents to the first clickable
        // view, which may be the text itself. If the text is not shown, !! throws.
        generateSequence(within(root, text)!!) { it.parent as? View }.first { it.isClickable }.performClick()
        idle()
    }

    /** The file name of the video [a]'s player is set to. */
    private fun playing(a: Activity, id: Int = R.id.videoPlayer) = name(a.view<Jzvd>(id).jzDataSource?.currentUrl)

    /**
     * A null URL becomes "null". For example, a percent-encoded ".../01-口耳目_1.mp4" gives back
     * 01-口耳目_1.mp4 after decoding.
     */
    private fun name(url: Any?) = Uri.decode(url.toString()).substringAfterLast('/')

    @Test
    fun chineseTileListsTheLessonsOfTheChosenGradeByUnit() {
        val main = home(signedIn = true)
        // Tapping the current grade opens the choice, and the second tap picks third grade. 天地人
        // comes from a different grade's list, so it must be absent.
        tap(main, "一年级上册")
        tap(main, "三年级上册")
        val list = lessons(main, "语文生字")
        shows(list, "语文生字", "三年级上册", "第一单元 自然", "秋天", "小树林", "大海", "第二单元 学习", "读书")
        assertFalse(texts(list).contains("天地人"))

        val pen = lessons(main, "硬笔书法")
        shows(pen, "硬笔书法", "第一单元 偏旁部首", "三点水")
        tap(pen, "三点水")
        waitFor { texts(pen).count { it == "三点水" } == 2 } // the lesson and its stroke point
        // The first row of the stroke points opens ShufaVideoActivity. Only the start request is
        // checked; the activity is not run.
        pen.view<RecyclerView>(R.id.rycKeTangItem).getChildAt(0).performClick()
        assertEquals(ShufaVideoActivity::class.java.name, shadowOf(AppDriver.app).nextStartedActivity.component!!.className)
        // Changing the textbook goes through the grade button, the textbook name and confirm. The
        // list then reloads with 口字旁.
        tap(pen, "三年级上册")
        tap(pen, "硬笔行楷") // another textbook
        tap(pen, "确定")
        waitFor { texts(pen).contains("口字旁") }
        val classics = lessons(main, "国学经典")
        tap(classics, "学而时习之")
        assertEquals(GuoxueVideoActivity::class.java.name, shadowOf(AppDriver.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLessonOpensItsHubWithItsCharactersDictationAndReadAloud() {
        val list = lessons(home(), "语文生字")
        tap(list, "天地人")
        val hub = next()
        assertEquals(KetangFuncActivity::class.java, hub.javaClass)
        // The hub shows two character counts, 5 and 3. The wait is on the first, and shows checks
        // the second.
        waitFor { texts(hub).contains("总共有5个汉字") }
        shows(hub, "一年级上册", "识字卡片", "电子课本", "总共有3个汉字", "课文诵读")
        assertEquals(2, texts(hub).count { it == "天地人" }) // the lesson and its read-aloud video
        tap(hub, "听写")
        val select = next()
        assertEquals(TingxieSelectActivity::class.java, select.javaClass)
        shows(select, "天地人", "天", "人", "天地")
    }

    @Test
    fun theTextbookButtonShowsTheLessonsPagesAndKewenOutlineShowsItsGoals() {
        val list = lessons(home(), "课本")
        shows(list, "课本")
        tap(list, "口耳目")
        val book = next()
        assertEquals(KebenActivity::class.java, book.javaClass)
        // The electronic book has two pages, and the next button moves the counter from 1/2 to
        // 2/2.
        waitFor { texts(book).contains("1/2") }
        assertEquals(2, book.view<RecyclerView>(R.id.rycEBook).adapter!!.itemCount)
        book.view<View>(R.id.nextButton).performClick()
        shows(book, "2/2")

        val kewen = kewen()
        // The wait lasts until the lesson's row is shown in the current tab. tapIn then taps its
        // clickable row.
        waitFor { within(tab(kewen), "口耳目") != null }
        tapIn(tab(kewen), "口耳目")
        val outline = next()
        assertEquals(OutlineActivity::class.java, outline.javaClass)
        waitFor { texts(outline).contains("把字和身体部位对应起来。") }
        shows(outline, "教学目标", "认识“口、耳、目”3个生字，会写“口、目”。", "“耳”的笔顺。")
        tap(outline, "电子课本")
        assertEquals(2, outline.view<RecyclerView>(R.id.rycEBook).adapter!!.itemCount)

        // The goals arrive as one string with a newline. The assertion below expects both lines in
        // a single TextView.
        val goals = launch(TeachTargetActivity::class.java, Intent(AppDriver.app, TeachTargetActivity::class.java).putExtra("kewenTeachTarget", "认识生字。\n会写生字。"))
        assertTrue(texts(goals).any { it.startsWith("认识生字。") && it.endsWith("会写生字。") })
    }

    @Test
    fun readAloudPlaysTheLessonsVideoAndSwitchesKindAndLesson() {
        val list = lessons(home(), "诵读")
        tap(list, "口耳目")
        val songdu = next()
        assertEquals(SongduActivity::class.java, songdu.javaClass)
        // The lesson opens on its first read-aloud video.
        waitFor { playing(songdu) == "01-口耳目_1.mp4" }
        shows(songdu, "口耳目", "播放中", "天地人")
        // Switching to 朗读 changes the source at once with no server call, so no wait is needed.
        // Switching lessons needs a wait.
        tap(songdu, "朗读")
        assertEquals("langdu_1102.mp4", playing(songdu))
        tap(songdu, "天地人")
        waitFor { playing(songdu) == "langdu_1101.mp4" }

        // A one-entry list is passed as JSON, and that entry's songdu_url is what the player is
        // set to.
        val songs = Intent(AppDriver.app, SongDuVideoActivity::class.java).putExtra("songDuListJson", "[{\"songdu_url\": \"sd.mp4\", \"langdu_url\": \"ld.mp4\"}]")
        val sd = launch(SongDuVideoActivity::class.java, songs)
        waitFor { playing(sd, R.id.video_player) == "sd.mp4" }

        val kewen = kewen()
        tap(kewen, "朗读")
        waitFor { within(tab(kewen), "日月山") != null }
        tapIn(tab(kewen), "日月山")
        val video = next()
        assertEquals(ShufaVideoActivity::class.java, video.javaClass)
        shows(video, "日月山", "播放中")
    }

    @Test
    fun aLessonsCharactersOpenTheirDetailAndTheOriginButtonPlaysTheOrigin() {
        val main = home()
        val list = lessons(main, "字词")
        tap(list, "天地人")
        val cards = next()
        assertEquals(XieZiActivity::class.java, cards.javaClass)
        waitFor { texts(cards).contains("地") }
        // The detail of 地 is opened from the character cards and shows its place as 4/5.
        tap(cards, "地")
        val detail = next()
        assertEquals(WordDetailActivity::class.java, detail.javaClass)
        waitFor { texts(detail).contains("dì") }
        shows(detail, "认字--地", "4/5", "土", "6", "左右", "大地  土地  地上")

        val origin = lessons(main, "字源")
        tap(origin, "日月山")
        val cards2 = next()
        waitFor { texts(cards2).contains("山") }
        tap(cards2, "山")
        // The origin video plays in place through Jzvd.CURRENT_JZVD, not in a new activity.
        waitFor { Jzvd.CURRENT_JZVD != null }
        assertEquals("ziyuan_5c71.mp4", name(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl))

        // A VIP until 2099 opens the pinyin lessons, which are locked without VIP.
        val pinyin = lessons(home(signedIn = true, vip = "2099-12-31 23:59:59"), "字源")
        tap(pinyin, "a o e")
        val cards3 = next()
        waitFor { texts(cards3).contains("o") }
        tap(cards3, "o") // a pinyin lesson's letter plays how it is written
        waitFor { name(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl) == "write_6f.mp4" }
    }

    @Test
    fun characterDetailShowsTabsCalligraphyAndStepsThroughTheWords() {
        val list = lessons(home(), "字词")
        tap(list, "天地人")
        val cards = next()
        waitFor { texts(cards).contains("天") }
        cards.view<View>(R.id.startStudyButton).performClick()
        val detail = next()
        waitFor { texts(detail).contains("tiān") } // the word as the server tells it
        shows(detail, "1/5", "组词", "造句")
        tap(detail, "造句")
        shows(detail, "天空中飘着几朵白云。")
        tap(detail, "书法欣赏")
        val shufa = next()
        assertEquals(ShufaXingshangActivity::class.java, shufa.javaClass)
        shows(shufa, "1/2")
        // The next-word button moves the detail from 天 at 1/5 to the second word at 2/5.
        detail.view<View>(R.id.nextWordButton).performClick()
        waitFor { texts(detail).contains("写字--人") }
        shows(detail, "2/5")
    }

    @Test
    fun searchShowsTheCharactersDetailAndKeepsItInTheHistory() {
        val main = home()
        tap(main, "搜索汉字")
        val search = next()
        assertEquals(SearchWordActivity::class.java, search.javaClass)
        search.view<EditText>(R.id.searchEditText).setText("秋")
        tap(search, "搜索")
        val detail = next()
        assertEquals(WordDetailActivity::class.java, detail.javaClass)
        shows(detail, "写字--秋", "秋")
        // The search is stored in LitePal once. The search screen opened again lists it as
        // history.
        assertEquals(listOf("秋"), LitePal.findAll(SearchWord::class.java).map { it.word })

        tap(main, "搜索汉字")
        val again = next()
        shows(again, "秋")
    }

    @Test
    fun wordVideosOfALessonPlayByKindAndSwitchWords() {
        val kewen = kewen()
        tap(kewen, "字词")
        waitFor { within(tab(kewen), "日月山") != null }
        tapIn(tab(kewen), "日月山")
        waitFor { within(tab(kewen), "山") != null }
        tapIn(tab(kewen), "山")
        val words = next()
        assertEquals(WordsActivity::class.java, words.javaClass)
        waitFor { texts(words).contains("shān") }
        // The video kinds switch the player's source at once. Changing the word needs the server,
        // hence the wait.
        assertEquals("bishun_5c71.mp4", playing(words))
        tap(words, "铅笔楷书")
        assertEquals("qianbikaishu_5c71.mp4", playing(words))
        tap(words, "楷书")
        assertEquals("yingbikaishu_5c71.mp4", playing(words))
        tap(words, "毛笔书写")
        assertEquals("maobiouti_5c71.mp4", playing(words))
        tap(words, "换字")
        tap(words, "日")
        waitFor { playing(words) == "bishun_65e5.mp4" }
    }

    @Test
    fun dictationPlaysEachChosenWordTwiceThenEnds() {
        val list = lessons(home(), "听写")
        tap(list, "天地人")
        val select = next()
        waitFor { texts(select).contains("天地") }
        select.view<View>(R.id.startStudyButton).performClick()
        // Starting with no word chosen only shows a toast. The second try first selects all the
        // words.
        assertEquals("请选择要听写的生词", toast())
        select.view<View>(R.id.selectAllButton).performClick()
        select.view<View>(R.id.startStudyButton).performClick()
        val dictation = next()
        assertEquals(TingxieActivity::class.java, dictation.javaClass)
        // Each sound lasts 1000 ms. Forty seconds of main-looper time are enough for three words
        // played twice each, six sounds, and for the end screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        // Only the .mp3 sources are compared, since any other source the screen opens is also
        // recorded.
        assertEquals(listOf("5929", "5929", "4eba", "4eba", "5929_5730", "5929_5730").map { "duyin_$it.mp3" }, played.filter { it.endsWith(".mp3") }.map { name(it) })
        assertEquals(View.VISIBLE, dictation.view<View>(R.id.quitTingxieButton).visibility)
    }

    @Test
    fun wordTestPlaysTheLessonsWordsAndShowsAnswersAndRecognitionCards() {
        val kewen = kewen()
        tap(kewen, "测验")
        waitFor { within(tab(kewen), "口耳目") != null }
        tapIn(tab(kewen), "口耳目")
        val test = next()
        assertEquals(WordTestActivity::class.java, test.javaClass)
        waitFor { texts(test).contains("口") }
        tap(test, "下一个")
        shows(test, "目")
        tap(test, "听写列表")
        shows(test, "生字列表", "口", "耳目")
        tap(test, "删除") // the first word, 口
        (test.window.decorView as ViewGroup).run { getChildAt(childCount - 1) }.performClick() // a tap beside the list closes it
        // 口 is played once, on opening, and 目 twice. 口, deleted from the list, is not among the
        // answers.
        assertEquals(listOf("duyin_53e3.mp3", "duyin_76ee.mp3", "duyin_76ee.mp3"), played.map { name(it) })
        tap(test, "查看答案")
        val answers = next()
        assertEquals(WordAnswerActivity::class.java, answers.javaClass)
        shows(answers, "目", "耳目")
        assertFalse(texts(answers).contains("口"))
        tap(test, "认读测试")
        val cards = next()
        assertEquals(RenduTestActivity::class.java, cards.javaClass)
        shows(cards, "口")
    }

    /** The word test of 口耳目 (口, 目, 耳目) from the lesson tabs, once its words have come. */
    private fun wordTest(): WordTestActivity {
        val kewen = kewen()
        tap(kewen, "测验")
        waitFor { within(tab(kewen), "口耳目") != null }
        tapIn(tab(kewen), "口耳目")
        // The test screen is returned only once its lesson data has arrived.
        return (next() as WordTestActivity).also { t -> waitFor { t.getMViewModel().kewenCourseData.value != null } }
    }

    /** The words the word test's list shows. */
    private fun listed(test: Activity): List<String> = test.view<RecyclerView>(R.id.rycUnkownWord).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.wordText).text.toString() }
    }

    /** A tap beside the word test's list, which closes it. */
    private fun closeList(test: Activity) {
        (test.window.decorView as ViewGroup).run { getChildAt(childCount - 1) }.performClick()
        idle()
    }

    @Test
    fun wordTestShowsTheWordsLengthOnItsBar() {
        val test = wordTest()
        // The 1000 ms sound shows as 00:01.
        waitFor { test.view<TextView>(R.id.totalDurationText).text.toString() == "00:01" }
        assertEquals(1000, test.view<SeekBar>(R.id.audioProgressBar).max) // the bar spans the word's 1000 ms
    }

    @Test
    fun wordTestListRestoresDeletedWordsKeepsEarlierDeletionsAndNextStepsOverTheWordsLeft() {
        val test = wordTest()
        tap(test, "听写列表")
        tap(test, "删除") // 口
        assertEquals(listOf("目", "耳目"), listed(test))
        tap(test, "恢复全部")
        assertEquals(listOf("口", "目", "耳目"), listed(test))
        tap(test, "删除") // 口 again
        closeList(test)
        tap(test, "下一个")
        tap(test, "下一个") // past the last word left: the first word left
        // The sequence is 口 on opening, 目 from the first next, 耳目 from the second, and 目 again
        // after wrapping past the last word left.
        assertEquals(listOf("53e3", "76ee", "8033_76ee", "76ee").map { "duyin_$it.mp3" }, played.map { name(it) })

        tap(test, "听写列表")
        // 口's deletion is still in force when the list is opened again.
        assertEquals(listOf("目", "耳目"), listed(test))
        val rows = test.view<RecyclerView>(R.id.rycUnkownWord)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.wordText).text.toString() == "耳目" }
            .findViewById<View>(R.id.wordDeleteView).performClick()
        idle()
        closeList(test)
        tap(test, "查看答案")
        val answers = next()
        shows(answers, "目")
        assertFalse(texts(answers).contains("口"))
        assertFalse(texts(answers).contains("耳目"))
    }

    @Test
    fun soundsThatCannotLoadAndEmptyWordListsLeaveTheScreensUsable() {
        val media = "http://127.0.0.1:${AppDriver.server.port()}/media/"
        // Loading 口's sound throws IOException, and played holds only 目's sound afterwards.
        ShadowMediaPlayer.addException(DataSource.toDataSource(media + "duyin_53e3.mp3"), IOException("unreachable")) // 口
        val test = wordTest()
        tap(test, "下一个")
        shows(test, "目")
        assertEquals(listOf("duyin_76ee.mp3"), played.map { name(it) })

        // The second word's sound URL is empty.
        val words = "[{\"shengci\": \"口\", \"duyin_url\": \"${media}duyin_53e3.mp3\"}, {\"shengci\": \"目\", \"duyin_url\": \"\"}]"
        val dictation = launch(TingxieActivity::class.java, Intent(AppDriver.app, TingxieActivity::class.java)
            .putExtra("courseName", "口耳目").putExtra("tingXieListJson", words))
        // Twelve seconds of looper time pass, and the quit button stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(View.GONE, dictation.view<View>(R.id.quitTingxieButton).visibility) // still on 口, not ended

        // An empty word list shows the empty page.
        val detail = launch(WordDetailActivity::class.java, Intent(AppDriver.app, WordDetailActivity::class.java).putExtra("wordListJson", "[]"))
        shows(detail, "暂无数据")
    }

    @Test
    fun afterClassReadingShowsTheLessonsReadingPage() {
        val list = lessons(home(), "课后资源")
        tap(list, "口耳目")
        val reading = next()
        assertEquals(KewenSourceActivity::class.java, reading.javaClass)
        waitFor { shadowOf(reading.view<WebView>(R.id.webView)).lastLoadedUrl != null }
        assertEquals("khyd_1102.html", name(shadowOf(reading.view<WebView>(R.id.webView)).lastLoadedUrl))
    }

    @Test
    fun withoutVipOnlyTheFirstThreeLessonsOpen() {
        val visitor = lessons(home(), "语文生字")
        // Without VIP, the lock shows on a o e and not on 日月山. A tap on a locked lesson only
        // toasts LOCKED_TIPS and starts nothing.
        assertEquals(View.VISIBLE, lockOf(visitor, "a o e"))
        assertEquals(View.INVISIBLE, lockOf(visitor, "日月山"))
        tap(visitor, "a o e")
        assertEquals(KetangActivity.LOCKED_TIPS, toast())
        assertNull(shadowOf(AppDriver.app).nextStartedActivity)

        // A VIP that expired in 2020 blocks the lesson just as no VIP does.
        val expired = lessons(home(signedIn = true, vip = "2020-01-01 00:00:00"), "语文生字")
        tap(expired, "i u ü")
        assertNull(shadowOf(AppDriver.app).nextStartedActivity)

        val vip = lessons(home(signedIn = true, vip = "2099-12-31 23:59:59"), "语文生字")
        assertEquals(View.INVISIBLE, lockOf(vip, "a o e"))
        tap(vip, "a o e")
        assertEquals(KetangFuncActivity::class.java, next().javaClass)
    }

    private fun lockOf(list: Activity, lesson: String): Int {
        val ryc = list.view<RecyclerView>(R.id.rycKetang)
        // Only laid-out rows are searched, and first() throws when the lesson's row is not among
        // them.
        val row = (0 until ryc.childCount).map { ryc.getChildAt(it) }.first { it.findViewById<android.widget.TextView>(R.id.ketangTitle)?.text == lesson }
        return row.findViewById<View>(R.id.lockIcon).visibility
    }

    @Test
    fun readAloudReplaysTheKindChosenAndOpensWithoutVideos() {
        val list = lessons(home(), "诵读")
        tap(list, "口耳目")
        val songdu = next()
        waitFor { playing(songdu) == "01-口耳目_1.mp4" }
        tap(songdu, "朗读")
        // Tapping the lesson already playing keeps the 朗读 kind chosen.
        tapIn(songdu.view(R.id.rycReadAloud), "口耳目") // the lesson playing, again
        assertEquals("langdu_1102.mp4", playing(songdu))

        val none = launch(SongDuVideoActivity::class.java, Intent(AppDriver.app, SongDuVideoActivity::class.java).putExtra("songDuListJson", "[]"))
        // An empty list leaves the player with no data source.
        assertNull(none.view<Jzvd>(R.id.video_player).jzDataSource)
    }

    @Test
    fun aLessonTheServerRefusedIsAskedForAgain() {
        val data = AppDriver.server.store
        val main = home()
        val penKc = data.get("shufa").getAsJsonObject("kc")
        // JsonObject.remove returns the removed lesson so it can be added back. Until it is, the
        // server refuses the lesson and the app toasts 课程不存在.
        val stroke = penKc.remove("1-11-1")
        val pen = lessons(main, "硬笔书法")
        tap(pen, "横")
        waitFor { toast() == "课程不存在" }
        penKc.add("1-11-1", stroke)
        tap(pen, "横") // closes
        tap(pen, "横") // opens again
        waitFor { texts(pen).count { it == "横" } == 2 } // the lesson and its stroke point

        val classicsKc = data.get("guoxue").getAsJsonObject("kc")
        val verse = classicsKc.remove("gx11-2")
        tap(lessons(main, "国学经典"), "人之初")
        RuntimeEnvironment.setQualifiers("+h1000dp") // a phone tall enough to show the lessons below the text
        val classics = next()
        waitFor { within(classics.view(R.id.rycReadAloud), "养不教") != null }
        // The toast is cleared so that the wait below cannot match the same toast left from the
        // refused stroke lesson.
        ShadowToast.reset()
        tapIn(classics.view(R.id.rycReadAloud), "养不教")
        waitFor { toast() == "课程不存在" }
        classicsKc.add("gx11-2", verse)
        // Tapping another lesson and then the refused one again shows that it is asked for afresh
        // once the store holds it.
        tapIn(classics.view(R.id.rycReadAloud), "人之初")
        tapIn(classics.view(R.id.rycReadAloud), "养不教")
        waitFor { texts(classics).contains("养不教，父之过。教不严，师之惰。") }

        val lessonKc = data.get("kewen").getAsJsonObject("kc")
        val lesson = lessonKc.remove("1103")
        val kewen = kewen()
        tap(kewen, "字词")
        waitFor { within(tab(kewen), "日月山") != null }
        // The toast is cleared again, for the same reason as before.
        ShadowToast.reset()
        tapIn(tab(kewen), "日月山")
        waitFor { toast() == "课程不存在" }
        lessonKc.add("1103", lesson)
        tapIn(tab(kewen), "日月山") // closes
        tapIn(tab(kewen), "日月山") // opens again
        waitFor { within(tab(kewen), "山") != null }
    }

    @Test
    fun lessonTabsComeBackWhenTheScreenIsMadeAgainAndGoalsShowInTheTextColour() {
        UserContext.instance.loginSuccess(UserContext.visitorUser)
        val controller = Robolectric.buildActivity(KewenActivity::class.java).setup()
        idle()
        // recreate() destroys the activity and builds it anew, as a configuration change does. The
        // tabs must show their lessons again.
        val kewen = controller.recreate().get() // as after a rotation
        waitFor { texts(kewen).contains("口耳目") }

        val outline = launch(OutlineActivity::class.java, Intent(AppDriver.app, OutlineActivity::class.java).putExtra("courseNum", "1102"))
        waitFor { texts(outline).contains("把字和身体部位对应起来。") }
        val goal = within(outline.window.decorView, "认识“口、耳、目”3个生字，会写“口、目”。") as TextView
        // The goal text must use the TextColorPrimary colour resource.
        assertEquals(ContextCompat.getColor(outline, R.color.TextColorPrimary), goal.currentTextColor)
    }

    @Test
    fun aPartOfTheReadingPageThatFailsLeavesThePageShown() {
        tap(lessons(home(), "课后资源"), "口耳目")
        val reading = next()
        val web = reading.view<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        val page = shadowOf(web).lastLoadedUrl
        // the WebView's part: an image of the page cannot be fetched
        val image = object : WebResourceRequest {
            // The request is for a sub-resource of the page's host (isForMainFrame is false), not
            // for the page itself.
            override fun getUrl() = Uri.parse(page).buildUpon().path("/media/kou.png").build()
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val refused = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        }
        // The client's onReceivedError is called directly, as the WebView would call it. The page
        // URL must stay unchanged, with no other page loaded.
        shadowOf(web).webViewClient.onReceivedError(web, image, refused)
        idle()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun errorsShowTheServersMessageAndMissingContentTheEmptyPage() {
        val main = home()
        tap(main, "搜索汉字")
        val search = next()
        search.view<EditText>(R.id.searchEditText).setText("龙")
        tap(search, "搜索")
        // An unknown character gets the server's message as a toast. No detail screen is started,
        // and no loading text is left on screen.
        waitFor { toast() == "没有找到“龙”的字词信息" }
        assertNull(shadowOf(AppDriver.app).nextStartedActivity)
        assertFalse(texts(search).contains("加载中"))

        // VIP opens the pinyin lesson's hub. That lesson has no dictation words, so the dictation
        // button only toasts.
        val hub = lessons(home(signedIn = true, vip = "2099-12-31 23:59:59"), "语文生字").let { tap(it, "a o e"); next() }
        waitFor { texts(hub).contains("总共有3个汉字") }
        tap(hub, "听写")
        assertEquals("该课没有听写的词语", toast())

        tap(lessons(main, "课后资源"), "日月山") // a lesson without after-class reading
        val reading = next()
        waitFor { texts(reading).contains("暂无数据") }
        tap(main, "一年级上册")
        tap(main, "二年级上册") // a grade without lessons
        // The home tile is clicked directly, because its label lies over the image button.
        main.view<View>(R.id.yuwenShengzi).performClick()
        val none = next()
        waitFor { texts(none).contains("暂无数据") }

        val main2 = home(signedIn = true)
        // Removing the session from the store makes the server refuse the next request. The app
        // then toasts that the login expired and clears its user.
        AppDriver.server.store.sessions.remove(UserContext.instance.mUser!!.session_id)
        main2.view<View>(R.id.yuwenShengzi).performClick()
        next()
        waitFor { toast() == "登录已过期,请重新登录" }
        assertNull(UserContext.instance.mUser)
    }
}
