/*
 * Shows a list of calligraphy courses passed in as JSON and plays a lesson video for the chosen
 * one, with a horizontal strip of sample characters or strokes whose clicks switch the video.
 * initView reads the intent extras and wires the three lists, initData asks the view model for the
 * selected course, and dataObserver fills a strip and starts the first video once data arrives.
 * Selecting another course releases playback and requests that course again. Orientation callbacks
 * are registered in initView, started in onResume, stopped in onPause and cleared in onDestroy,
 * and they move the player in or out of fullscreen.
 */
package com.welrinor.yixuebangbang.home.shufa.view

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearDividerItemDecoration
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaFanzi
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaPoint
import com.welrinor.yixuebangbang.home.shufa.vm.ShufaCourceViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import kotlinx.android.synthetic.main.activity_read_aloud.*
import java.util.regex.Pattern

class ShufaVideoActivity : LifecycleActivity<ShufaCourceViewModel>(),
    ScreenRotateUtils.OrientationChangeListener {

    companion object {
        const val TAG = "ReadAloudActivity"
    }


    //当前课程
    private val selectedCourse: KeTang
        get() {
            // Valid only after initView has filled keTangList, and only while selectedCourseIndex
            // is inside the list.
            return keTangList[selectedCourseIndex]
        }

    //课程tab索引
    private var selectedCourseIndex = 0

    //例字索引
    private var selectedSampleIndex = -1

    //笔画索引
    private var selectedPointIndex = 0

    /**
     * Main video URL of the loaded course, set by dataObserver; clicking the current course again
     * returns to it.
     */
    private var curShufaUrl: String? = null

    //课程列表
    private lateinit var keTangList: List<KeTang>
    private lateinit var ketangType: KetangType

    override fun initView() {
        super.initView()
        // If the extra is missing, the cast to a non-null type throws.
        ketangType = intent.getSerializableExtra("ketangType") as KetangType
        val type = object : TypeToken<List<KeTang>>() {}.type
        // The TypeToken keeps the generic element type, so Gson builds KeTang objects rather than
        // maps.
        keTangList = Gson().fromJson<List<KeTang>>(intent.getStringExtra("kewenListJson"), type)
        selectedCourseIndex = intent.getIntExtra("courseSelectedIndex", 0)
        // An index outside the list throws here; the flag makes the course adapter draw this row
        // as selected.
        keTangList[selectedCourseIndex].isSelected = true

        setDarkStatusIcon(true)

        initRecyclerview()
        initSampleWordRecyclerview()
        initPointWordRecyclerview()
        initEvent()

        //方向变化监听
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(this)
    }


    override fun onBackPressed() {
        // When the player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        ScreenRotateUtils.getInstance(this).start(this)

        rycReadAloud.scrollToPosition(selectedCourseIndex)
    }


    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()

        // Pausing stops and releases every player, so a returning user starts from a fresh player.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(null)
    }

    override fun getLoadContentLayoutId() = R.id.content

    override fun getLayoutId() = R.layout.activity_read_aloud

    override fun initData() {

        mViewModel.getCourse(selectedCourse.course_num, ketangType)
    }

    override fun dataObserver() {
        // There are three cases: a sample list shows the sample strip; otherwise a non-empty point
        // list whose first text does not start with a Han character shows the stroke strip;
        // otherwise the pen-specific URL of the first point plays with no strip change.
        mViewModel.shufaCourseData.observe(this, Observer {
            val kc = it.kc
            courseNameText.text = selectedCourse.course_name


            if (kc.sample_list != null) {
                rycSampleWord.visibility = View.VISIBLE
                rycPointWord.visibility = View.GONE
                sampleWordAdapter.setNewInstance(kc.sample_list.toMutableList())

                // The URL is null when point_list is null or the course type is neither hard pen
                // nor brush.
                val url = when (ketangType) {
                    KetangType.yingbiShufa -> kc.point_list?.first()?.yingbi_url
                    KetangType.maobiShufa -> kc.point_list?.first()?.maobi_url
                    else -> null
                }

                val dataSource = JZDataSource(url, selectedCourse.course_name);
                videoPlayer.setUp(dataSource, Jzvd.SCREEN_NORMAL)
                videoPlayer.startVideo()
                curShufaUrl = url
            } else if (kc.point_list?.isNotEmpty() == true) {
                var point = kc.point_list
                var first = point.first()
                // Only the first character of the first point decides the case, e.g. a point text
                // starting with 'a' takes the stroke branch and one starting with '永' takes the
                // else branch.
                if (!isHanZi(first.point[0])) {
                    rycSampleWord.visibility = View.GONE
                    rycPointWord.visibility = View.VISIBLE
                    pointWordAdapter.setNewInstance(point.toMutableList())
                    val url = first.pinyin_url
                    val dataSource = JZDataSource(url, selectedCourse.course_name);
                    videoPlayer.setUp(dataSource, Jzvd.SCREEN_NORMAL)
                    videoPlayer.startVideo()
                    curShufaUrl = url
                } else {
                    val url = when (ketangType) {
                        KetangType.yingbiShufa -> first.yingbi_url
                        KetangType.maobiShufa -> first.maobi_url
                        else -> null
                    }

                    val dataSource = JZDataSource(url, selectedCourse.course_name);
                    videoPlayer.setUp(dataSource, Jzvd.SCREEN_NORMAL)
                    videoPlayer.startVideo()
                    curShufaUrl = url
                }
            }


        })
    }

    private fun initEvent() {
        backButton.setOnClickListener { onBackPressed() }
    }

    private fun initRecyclerview() {

        val linearLayoutManager = LinearLayoutManager(this)
        rycReadAloud.layoutManager = linearLayoutManager
        val linearDividerItemDecoration =
            LinearDividerItemDecoration(this, RecyclerView.VERTICAL)
        rycReadAloud.addItemDecoration(linearDividerItemDecoration)
        rycReadAloud.adapter = adapter

        // The getter inflates a new view on each access, so it is read once into a local.
        val headerView = headerView
        if (headerView != null) {
            adapter.addHeaderView(headerView)

            val courseCountText = headerView.findViewById<TextView>(R.id.courseCountText)
            // For 12 courses the header reads （共12课）.
            courseCountText.text = "（共" + keTangList.size + "课）"
        }


        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->

            if (selectedCourseIndex == position) {
                if (curShufaUrl != null) {
                    val dataSource = JZDataSource(curShufaUrl, selectedCourse.course_name);
                    videoPlayer.changeUrl(dataSource, 0)
                    selectedSampleIndex = -1
                    sampleWordAdapter.notifyDataSetChanged()
                }

                return@OnItemClickListener
            }

            // The adapter holds the same KeTang objects, so flipping the flags here changes what
            // convert sees.
            keTangList[selectedCourseIndex].isSelected = false
            keTangList[position].isSelected = true

            adapter.setData(selectedCourseIndex, keTangList[selectedCourseIndex])
            adapter.setData(position, keTangList[position])
            val firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()
            val itemPosition = selectedCourseIndex
            // Adapter positions are list index plus one because of the header, e.g. course 3 is
            // row 4; the old row is refreshed only when its index falls inside the visible range.
            if (itemPosition - firstItemPosition >= 0 && itemPosition <= lastItemPosition) {
                adapter.notifyItemChanged(selectedCourseIndex + 1)
            }

            adapter.notifyItemChanged(position + 1)

            selectedCourseIndex = position

            //更换新的课程
            Jzvd.releaseAllVideos()
            // The observer repopulates the strips and restarts playback when this course arrives.
            mViewModel.getCourse(keTangList[position].course_num, ketangType)

            // Both strips are emptied so stale characters of the previous course are not clickable
            // while loading.
            sampleWordAdapter.setNewInstance(mutableListOf())
            pointWordAdapter.setNewInstance(mutableListOf())

        })

        // A new list holding the same KeTang objects as keTangList.
        adapter.setNewInstance(keTangList.toMutableList())
    }

    //课程列表
    private val adapter =
        object : BaseQuickAdapter<KeTang, BaseViewHolder>(R.layout.item_read_aloud) {
            // Selected rows get blue text and the playing icon; others get primary text and the
            // play button.
            override fun convert(helper: BaseViewHolder, item: KeTang) {
                //文章阅读切换绑定时，判断是否选中，选中显示音频图标和更改字体颜色
                if (item.isSelected) {
                    helper.getView<TextView>(R.id.textView)
                        .setTextColor(resources.getColor(R.color.TextColorBlue))
                    helper.setVisible(R.id.playBtn, false)
                    helper.setVisible(R.id.playingImg, true)
                } else {
                    helper.getView<TextView>(R.id.textView)
                        .setTextColor(resources.getColor(R.color.TextColorPrimary))
                    helper.setVisible(R.id.playBtn, true)
                    helper.setVisible(R.id.playingImg, false)
                }
                helper.setText(R.id.textView, item.course_name)
            }
        }


    //例字
    private fun initSampleWordRecyclerview() {
        val linearLayoutManager = LinearLayoutManager(this).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }
        rycSampleWord.layoutManager = linearLayoutManager
        rycSampleWord.addItemDecoration(LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL).apply {
            setItemOffsets(dp(5))
        })
        rycSampleWord.adapter = sampleWordAdapter

        // The clicked index drives the radio check, and the whole strip is redrawn so the previous
        // check clears.
        sampleWordAdapter.setOnItemClickListener { _, view, position ->
            val data = sampleWordAdapter.getItem(position)
            selectedSampleIndex = position

            // Hard pen lessons play zhongxingbi_url and brush lessons play maobiouti_url; any
            // other type passes null.
            val url: String? = when (ketangType) {
                KetangType.yingbiShufa -> data.zhongxingbi_url
                KetangType.maobiShufa -> data.maobiouti_url
                else -> null
            }

            val dataSource = JZDataSource(url, selectedCourse.course_name);
            videoPlayer.changeUrl(dataSource, 0)
            sampleWordAdapter.notifyDataSetChanged()
        }
    }

    private val sampleWordAdapter = object : BaseQuickAdapter<ShufaFanzi, BaseViewHolder>(
        R.layout.item_sample_word
    ) {
        override fun convert(helper: BaseViewHolder, item: ShufaFanzi) {

            // Comparing with selectedSampleIndex leaves at most one radio button checked.
            helper.getView<RadioButton>(R.id.sampleWordText)
                .isChecked = (selectedSampleIndex == helper.adapterPosition)
            helper.setText(R.id.sampleWordText, item.shengzi)

        }
    }

    //笔画
    private fun initPointWordRecyclerview() {
        val linearLayoutManager = LinearLayoutManager(this).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }
        rycPointWord.layoutManager = linearLayoutManager
        rycPointWord.addItemDecoration(LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL).apply {
            setItemOffsets(dp(5))
        })
        rycPointWord.adapter = pointWordAdapter

        // Stroke clicks always play pinyin_url, whatever the pen type.
        pointWordAdapter.setOnItemClickListener { _, view, position ->
            val data = pointWordAdapter.getItem(position)
            selectedPointIndex = position

            val url: String? = data.pinyin_url

            val dataSource = JZDataSource(url, selectedCourse.course_name);
            videoPlayer.changeUrl(dataSource, 0)
            pointWordAdapter.notifyDataSetChanged()
        }
    }

    private val pointWordAdapter = object : BaseQuickAdapter<ShufaPoint, BaseViewHolder>(
        R.layout.item_sample_word
    ) {
        // Uses the same row layout as the sample strip, checked by selectedPointIndex.
        override fun convert(helper: BaseViewHolder, item: ShufaPoint) {

            helper.getView<RadioButton>(R.id.sampleWordText)
                .isChecked = (selectedPointIndex == helper.adapterPosition)
            helper.setText(R.id.sampleWordText, item.point)

        }
    }


    /**
     * 获取文章介绍头部
     */
    private val headerView: View
        get() {
            // Passing the list as parent with attachToRoot false gives correct layout params while
            // leaving attachment to the adapter.
            val view =
                layoutInflater.inflate(R.layout.read_aloud_head, rycReadAloud, false)

            val article_content_view = view.findViewById<ConstraintLayout>(R.id.article_content_view)
            article_content_view.visibility = View.GONE

            return view
        }

    /**
     * 检测字符是否是汉字
     *
     * @param c 需要检测的字符
     * @return 是汉字返回true，否则返回false
     */
    fun isHanZi(c: Char): Boolean {
        // The class spans U+4E00 to U+9FA5, the CJK unified ideographs block, so a one-character
        // string matches only there; the pattern is compiled on each call.
        val pattern = Pattern.compile("[\\u4e00-\\u9fa5]+")
        val matcher = pattern.matcher(c.toString())
        return matcher.matches()
    }


    /**
     * Orientation is in degrees: 0 to 44 or above 315 counts as portrait, 45 to 315 as landscape.
     * It acts only while playing or paused and never in the tiny window, e.g. 90 degrees with a
     * normal screen enters fullscreen.
     */
    override fun orientationChange(orientation: Int) {
        if (Jzvd.CURRENT_JZVD != null
            && (videoPlayer.state == Jzvd.STATE_PLAYING
                    || videoPlayer.state == Jzvd.STATE_PAUSE)
        ) {
            if (videoPlayer.screen != Jzvd.SCREEN_TINY) {
                if ((orientation in 0..44 || orientation > 315) && videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                    //切换到竖屏
                    changeScrenNormal()
                } else if (orientation in 45..315 && videoPlayer.screen == Jzvd.SCREEN_NORMAL) {
                    //切换到横屏
                    changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
                }
            }
        }
    }

    private fun changeScrenNormal() {
        if (videoPlayer != null && videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
            videoPlayer.autoQuitFullscreen()
        }
    }

    private fun changeScreenFullLandscape(orientationDirection: Float) {
        if (videoPlayer != null && videoPlayer.screen != Jzvd.SCREEN_FULLSCREEN) {
            // Automatic fullscreen happens at most once per 2000 ms, timed by a static field
            // shared by all players.
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                videoPlayer.autoFullscreen(orientationDirection)
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }
}
