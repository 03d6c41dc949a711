/*
 * Plays the videos of a list of courses and shows each course's article text. The list comes as
 * JSON in the launching intent, and initView marks the chosen entry. initData asks the view model
 * for that course, and the observer in dataObserver starts the URL that matches the checked radio
 * button and refreshes the text. Tapping another row moves the highlight, releases the player and
 * requests the new course, which comes back through the same observer. Sensor angles switch the
 * player between normal and full screen while it is playing or paused.
 */
package com.welrinor.yixuebangbang.home.guoxue.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearDividerItemDecoration
import com.welrinor.yixuebangbang.component.widgets.tab.CommonPagerIndicator
import com.welrinor.yixuebangbang.home.guoxue.vm.GuoxueViewModel
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.kewen.data.bean.GuoxueCourse
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import kotlinx.android.synthetic.main.activity_guoxue.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class GuoxueVideoActivity : LifecycleActivity<GuoxueViewModel>(), ScreenRotateUtils.OrientationChangeListener {

    companion object {
        const val TAG = "GuoxueActivity"
    }

    /**
     * Set only by the observer. While it is null, switching the article tabs changes nothing.
     */
    private var currentCource: GuoxueCourse? = null
    /**
     * Index into keTangList, which is also the adapter's data index. Adapter positions are one
     * higher because of the header row.
     */
    private var selectedCourseIndex = 0
    private var homeFunType: HomeFunType? = null

    override fun onBackPressed() {
        // The player handles the back press first. When it reports that it consumed it, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Orientation callbacks run only between onResume and onPause.
        ScreenRotateUtils.getInstance(this).start(this)
        rycReadAloud.scrollToPosition(selectedCourseIndex)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        // Stops playback whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener that initView registered, so ScreenRotateUtils no longer calls back
        // into a destroyed activity.
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(null)
    }

    private lateinit var keTangList: List<KeTang>
    /**
     * Throws if selectedCourseIndex is outside keTangList, for example when the intent index is 5
     * but only 3 courses were passed.
     */
    private fun getSelectedCourse() = keTangList[selectedCourseIndex]
    override fun initView() {
        super.initView()

        this.homeFunType = intent.getSerializableExtra("ketangFunType") as? HomeFunType
        this.selectedCourseIndex = intent.getIntExtra("courseSelectedIndex", 0)
        val kewenListJson = intent.getStringExtra("kewenListJson")
        // keTangList must be parsed before initRecyclerview, because the adapter data and the
        // header's course count are built from it.
        keTangList = Gson().fromJson(kewenListJson, object : TypeToken<List<KeTang>>() {}.type)
        keTangList[selectedCourseIndex].isSelected = true
        setDarkStatusIcon(this, true)

        initRecyclerview()
        initEvent()

        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(this)
    }

    override fun initData() {
        // Only the request happens here. The result arrives in the observer registered by
        // dataObserver.
        mViewModel.getCourse(getSelectedCourse().course_num)
    }

    override fun dataObserver() {
        mViewModel.guoxueCourseData.observe(this, Observer {
            currentCource = it.kc
            courseNameText.text = getSelectedCourse().course_name
            // The URL follows whichever type button is checked. With no button checked, playUrl is
            // null and still goes to setUp.
            val radioBtnId = checkVideoTypeGroup.checkedRadioButtonId
            val playUrl = when (radioBtnId) {
                R.id.gushiBtn ->  it.kc.gushi_url
                R.id.langduBtn ->  it.kc.langdu_url
                R.id.songduBtn ->  it.kc.songdu_url
                else -> null
            }
            videoPlayer.setUp(JZDataSource(playUrl, getSelectedCourse().course_name), Jzvd.SCREEN_NORMAL)
            videoPlayer.startVideo()
            // Remembered, and changed with the video type, so tapping the already-selected course
            // restarts the URL playing.
            curPlayUrl = playUrl
            // The type buttons become usable only now, once guoxueCourseData holds a course whose
            // URLs the change listener can read.
            enableRadioGroup()
            updateArticleText()
        })
    }

    private fun initEvent() {
        backButton.setOnClickListener { onBackPressed() }
        // Disabled until the first course arrives, so a type cannot be picked before any URLs
        // exist.
        disableRadioGroup()
        checkVideoTypeGroup.setOnCheckedChangeListener { group, checkedId ->
            mViewModel.guoxueCourseData.value?.kc?.let {
                when (checkedId) {
                    // changeUrl swaps the source in the existing player instead of calling setUp
                    // again.
                    R.id.gushiBtn ->  it.gushi_url?.let {curPlayUrl = it; videoPlayer.changeUrl(JZDataSource(it, getSelectedCourse().course_name), 0)}
                    R.id.langduBtn ->  it.langdu_url?.let {curPlayUrl = it; videoPlayer.changeUrl(JZDataSource(it, getSelectedCourse().course_name), 0)}
                    R.id.songduBtn ->  it.songdu_url?.let {curPlayUrl = it; videoPlayer.changeUrl(JZDataSource(it, getSelectedCourse().course_name), 0)}
                }
            }
        }
    }

    private fun initRecyclerview() {
        val layoutManager = LinearLayoutManager(this)
        rycReadAloud.layoutManager = layoutManager
        val dividerItemDecoration = LinearDividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        rycReadAloud.addItemDecoration(dividerItemDecoration)
        rycReadAloud.adapter = adapter
        val headerView = getHeaderView()
        // Must run before the observer fires, because updateArticleText uses the lateinit
        // articleContentText and initIndicator needs articleIndicator assigned.
        headerView.let {
            adapter.addHeaderView(it)
            articleIndicator = it.findViewById(R.id.guoxueIndicator)
            articleContentText = it.findViewById(R.id.articleContentText)
            initIndicator()
            val countText = it.findViewById<TextView>(R.id.courseCountText)
            // For 12 courses this shows "（共12课）".
            countText.text = "（共${keTangList.size}课）"
        }

        // The code treats position as an index into keTangList and adds one when it notifies
        // adapter positions.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (selectedCourseIndex == position) {
                // Tapping the row that is already selected replays the current URL instead of
                // fetching the course again.
                curPlayUrl?.let {  videoPlayer.changeUrl(JZDataSource(it, getSelectedCourse().course_name), 0)  }
                return@setOnItemClickListener
            }
            keTangList[selectedCourseIndex].isSelected = false
            keTangList[position].isSelected = true
            this@GuoxueVideoActivity.adapter.setData(selectedCourseIndex, keTangList[selectedCourseIndex])
            this@GuoxueVideoActivity.adapter.setData(position, keTangList[position])
            // The old row is notified only when its index falls within the visible range that the
            // layout manager reports.
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            // adapter positions are shifted by one because of the header view
            if (selectedCourseIndex - firstPosition >= 0 && selectedCourseIndex <= lastPosition) {
                this@GuoxueVideoActivity.adapter.notifyItemChanged(selectedCourseIndex + 1)
            }
            this@GuoxueVideoActivity.adapter.notifyItemChanged(position + 1)
            // The index is updated before the fetch, so the observer's getSelectedCourse call
            // reads the new course's name.
            selectedCourseIndex = position
            // The old video is released at once. The new one starts only when the course response
            // arrives.
            Jzvd.releaseAllVideos()
            mViewModel.getCourse(keTangList[selectedCourseIndex].course_num)
        }

        // The list is filled after the click listener is attached, using a mutable copy of
        // keTangList.
        adapter.setNewInstance(keTangList.toMutableList())
    }

    /**
     * Created when the activity is constructed, so it already exists when initView runs
     * initRecyclerview. convert marks the row whose isSelected is true with blue text and the
     * playing icon.
     */
    private val adapter = object : BaseQuickAdapter<KeTang, BaseViewHolder>(R.layout.item_read_aloud) {
        override fun convert(helper: BaseViewHolder, item: KeTang) {
            if (item.isSelected) {
                helper.getView<TextView>(R.id.kewenItemKetangName).setTextColor(resources.getColor(R.color.TextColorBlue))
                helper.setVisible(R.id.playBtn, false)
                helper.setVisible(R.id.playingImg, true)
            } else {
                helper.getView<TextView>(R.id.kewenItemKetangName).setTextColor(resources.getColor(R.color.TextColorPrimary))
                helper.setVisible(R.id.playBtn, true)
                helper.setVisible(R.id.playingImg, false)
            }
            helper.setText(R.id.kewenItemKetangName, item.course_name)
        }
    }

    private lateinit var articleIndicator: MagicIndicator
    private lateinit var articleContentText: TextView
    /**
     * Two tabs: index 0 shows yuanwen and index 1 shows yiwen.
     */
    private val indicatorList = arrayListOf("原文", "译文")
    var currentIndicatorIndex = 0
    /**
     * The URL last started or switched to. The same-row tap in the item click listener replays it.
     */
    private var curPlayUrl: String?= null
    private fun initIndicator() {
        val indicator = CommonNavigator(this)
        indicator.adjustMode = true
        indicator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = indicatorList.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ClipPagerTitleView(context)
                titleView.text = indicatorList[index]
                titleView.textColor = Color.parseColor("#A1A0A0")
                titleView.clipColor = Color.parseColor("#3F8FC7")
                titleView.setOnClickListener {
                    // No ViewPager drives this indicator, so a tap moves it by hand:
                    // onPageSelected, then onPageScrolled with a zero offset.
                    articleIndicator.onPageSelected(index)
                    articleIndicator.onPageScrolled(index, 0f, 0)
                    currentIndicatorIndex = index
                    updateArticleText()
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = CommonPagerIndicator(context)
                indicator.indicatorDrawable = ContextCompat.getDrawable(this@GuoxueVideoActivity.applicationContext, R.drawable.triangle_top_white)
                indicator.mode = 2
                indicator.drawableWidth = dp(15)
                indicator.drawableHeight = dp(7)
                return indicator
            }
        }
        articleIndicator.navigator = indicator
    }

    fun updateArticleText() {
        currentCource?.let {
            // For example, with currentIndicatorIndex 1 the text shows the course's yiwen.
            articleContentText.text = if (currentIndicatorIndex == 0) it.yuanwen else it.yiwen
        }
    }

    private fun getHeaderView(): View {
        // Inflated against the RecyclerView without attaching it, because adapter.addHeaderView
        // attaches it.
        return layoutInflater.inflate(R.layout.read_aloud_head,
                rycReadAloud, false)
    }

    private fun disableRadioGroup() {
        // Each child of the group is disabled individually.
        for (index in 0 until checkVideoTypeGroup.childCount) {
            checkVideoTypeGroup.getChildAt(index).isEnabled = false
        }
    }

    private fun enableRadioGroup() {
        for (index in 0 until checkVideoTypeGroup.childCount) {
            checkVideoTypeGroup.getChildAt(index).isEnabled = true
        }
    }

    override fun orientationChange(orientation: Int) {
        // Rotation is acted on only while a player is current and playing or paused. Tiny-screen
        // playback is left alone.
        if (Jzvd.CURRENT_JZVD != null && (videoPlayer.state == Jzvd.STATE_PLAYING || videoPlayer.state == Jzvd.STATE_PAUSE)) {
            if (videoPlayer.screen == Jzvd.SCREEN_TINY) {
                return
            }
            // An angle from 45 to 315, such as 90, enters full landscape from normal. An angle
            // from 0 to 44 or above 315, such as 10, returns from full screen to normal. Any other
            // combination of angle and screen state does nothing.
            if (orientation in 45..315
                    && videoPlayer.screen == Jzvd.SCREEN_NORMAL) {
                // Passes the direction from ScreenRotateUtils so the player can choose which
                // landscape side to use.
                changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
            } else if ((orientation >= 0 && orientation <= 44
                            || orientation > 315)
                    && videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                changeScrenNormal()
            }
        }
    }
    /**
     * 切换到普通的竖屏播放
     */
    private fun changeScrenNormal() {
        if (videoPlayer != null) {
            if (videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                videoPlayer.autoQuitFullscreen()
            }
        }
    }

    /**
     * 切换到全屏的横屏播放
     *
     * @param backUpSensor 横屏两个方向的反向
     */
    private fun changeScreenFullLandscape(backUpSensor: Float) {
        if (videoPlayer != null) {
            if (videoPlayer.screen != Jzvd.SCREEN_FULLSCREEN) {
                // Automatic full-screen entry is throttled by a static time shared through Jzvd. A
                // second request 1500 ms after the last one is dropped, while one 2500 ms after it
                // goes through.
                if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                    videoPlayer.autoFullscreen(backUpSensor)
                    Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * Layout inflated for the whole activity.
     */
    override fun getLayoutId() = R.layout.activity_guoxue
    /**
     * View id that LifecycleActivity uses as the content container.
     */
    override fun getLoadContentLayoutId() = R.id.content
}
