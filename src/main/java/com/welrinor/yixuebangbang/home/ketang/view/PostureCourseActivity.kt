/*
 * Shows a course screen for the user's selected grade and term. It fills three horizontal lists
 * and a video player from a view model. initView wires the lists, the back button and the rotation
 * listener before initData requests the course. The results return through dataObserver, which
 * fills every adapter. The two lower lists highlight the item whose position equals a view-model
 * index (writeWordIndex or baseIndex), so each click rebinds the old and new positions. Playback
 * follows the view model's playingVideo, and device rotation switches the player between normal
 * and fullscreen while a video is playing or paused.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.graphics.Color
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.JzvdCustom
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.ketang.vm.PostureCourseViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.PostureCourse
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setStatusColor
import org.jetbrains.anko.startActivity

/**
 * Acts as its own orientation listener: it is registered in initView, and the reference is cleared
 * in onDestroy.
 */
class PostureCourseActivity : LifecycleActivity<PostureCourseViewModel>(),
    ScreenRotateUtils.OrientationChangeListener {
    companion object {
        const val TAG = "PostureCourseActivity"
    }

    /**
     * The lesson list after its first two entries are dropped, kept so gotoYBCourse can serialize
     * it. It stays null until course data arrives.
     */
    private var keTangList: List<KeTang>? = null
    /**
     * Rebuilt on every non-null playingVideo emission.
     */
    private var mJzDataSource: JZDataSource? = null

    //列表
    private val courseAdapter =
        object :
            BaseQuickAdapter<KeTang, BaseViewHolder>(R.layout.item_ketang_video, null) {
            // Every lesson card gets the same fixed cover drawable; only the title comes from the
            // item.
            override fun convert(helper: BaseViewHolder, item: KeTang) {
                helper.setImageResource(R.id.img_video_snapshot, R.drawable.bg_cover_yb_sf)
                helper.setText(R.id.video_title, item.course_name)
            }
        }

    private val courseChildAdapter1 =
        object : BaseQuickAdapter<PostureCourse, BaseViewHolder>(
            R.layout.item_common_video,
            null
        ) {
            override fun convert(helper: BaseViewHolder, item: PostureCourse) {
                // Only items with a non-null point get a thumbnail and title. The thumbnail is the
                // frame Glide extracts from the video at 4300 * 1000 microseconds, which is 4.3
                // seconds. The zhuanke URL is used unless it is null or empty, otherwise the weike
                // URL.
                item.point?.let {
                    helper.getView<AppCompatImageView>(R.id.img_video_snapshot).apply {
                        Glide.with(helper.itemView)
                            .setDefaultRequestOptions(
                                RequestOptions()
                                    .frame(4300 * 1000L)
                                    .fitCenter()
                            )
                            .load(
                                it.ybks_zhuanke_url.takeIf { !it.isNullOrEmpty() }
                                    ?: it.ybks_weike_url
                            )
                            .into(this@apply)
                    }
                    helper.setText(R.id.video_title, it.point)
                }

                // The highlight depends only on position, so a selection change shows only after
                // notifyItemChanged rebinds the affected rows.
                val isShown = mViewModel.writeWordIndex == helper.adapterPosition
                helper.setVisible(R.id.video_highlight, isShown)
                if (isShown) {
                    helper.setTextColorRes(R.id.video_title, R.color.Accent)
                } else {
                    helper.setTextColorRes(R.id.video_title, R.color.TextColorDarkGray)
                }
            }
        }

    private val courseChildAdapter2 =
        object : BaseQuickAdapter<PostureCourse, BaseViewHolder>(
            R.layout.item_common_video,
            null
        ) {
            override fun convert(helper: BaseViewHolder, item: PostureCourse) {
                // Same as the first child list, but the frame is taken at 1000 * 1000
                // microseconds, which is 1 second.
                item.point?.let {
                    helper.getView<AppCompatImageView>(R.id.img_video_snapshot).apply {
                        Glide.with(helper.itemView)
                            .setDefaultRequestOptions(
                                RequestOptions()
                                    .frame(1000 * 1000L)
                                    .fitCenter()
                            )
                            .load(
                                it.ybks_zhuanke_url.takeIf { !it.isNullOrEmpty() }
                                    ?: it.ybks_weike_url
                            )
                            .into(this@apply)
                    }
                    helper.setText(R.id.video_title, it.point)
                }

                // The highlight is driven by baseIndex instead of writeWordIndex.
                val isShown = mViewModel.baseIndex == helper.adapterPosition
                helper.setVisible(R.id.video_highlight, isShown)
                if (isShown) {
                    helper.setTextColorRes(R.id.video_title, R.color.Accent)
                } else {
                    helper.setTextColorRes(R.id.video_title, R.color.TextColorDarkGray)

                }
            }
        }

    override fun onResume() {
        super.onResume()
        // Orientation sensing runs only while the screen is in the foreground. onPause stops it
        // and releases every Jzvd player, so playback does not continue in the background.
        ScreenRotateUtils.getInstance(this).start(this)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        ScreenRotateUtils.getInstance(applicationContext).orientationChangeListener = null
    }

    override fun initView() {
        super.initView()
        setStatusColor(this, Color.BLACK)
        initRecyclerview()
        initEvent()
        ScreenRotateUtils.getInstance(applicationContext).orientationChangeListener = this
    }

    override fun initData() {
        super.initData()
        // getCourse only starts the request; the lists are filled later by the courseData
        // observer.
        loadData()
        updateUI()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_posture_course
    }

    override fun getLoadContentLayoutId(): Int {
        return com.lihang.R.id.content
    }

    override fun dataObserver() {
        mViewModel.courseData.observe(this) {
            // ml_list must hold at least two lessons, because removeFirst throws on an empty list.
            // The remaining lessons are both shown and passed on when a lesson is opened.
            val mlList = it.ml_list.toMutableList().apply {
                removeFirst()//移除前2课
                removeFirst()
            }
            keTangList = mlList
            // Each adapter gets its own mutable copy, so its list is separate from keTangList.
            courseAdapter.setNewInstance(mlList.toMutableList())
            courseChildAdapter1.setNewInstance(it.wbzz_kc_list.toMutableList())
            courseChildAdapter2.setNewInstance(it.jcjx_kc_list.toMutableList())
            // The first item of the first child list is selected by default, and only position 0
            // is rebound so its highlight appears.
            mViewModel.selectWriteWordAt(0)
            courseChildAdapter1.notifyItemChanged(0)
        }

        mViewModel.playingVideo.observe(this) {
            // A null video means stop: every player is released and no new source is set.
            if (it == null) {
                Jzvd.releaseAllVideos()
                return@observe
            }
            mJzDataSource = JZDataSource(it.url, "")
            findViewById<JzvdCustom>(R.id.video_player).apply {
                // When a player is already current, the URL is swapped in place and playback
                // starts from 0. Otherwise the player is set up in normal screen mode and started.
                if (Jzvd.CURRENT_JZVD != null) {
                    this.changeUrl(mJzDataSource, 0)
                } else {
                    this.setUp(mJzDataSource, Jzvd.SCREEN_NORMAL)
                    this.startVideo()
                }
            }
        }
    }

    override fun onBackPressed() {
        // If the player handles back itself (for example by leaving fullscreen), the activity
        // stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    /**
     * Rotation only acts while a player is current, playing or paused, and not in the tiny window.
     */
    override fun orientationChange(orientation: Int) {
        val videoPlayer = findViewById<JzvdCustom>(R.id.video_player)
        if (Jzvd.CURRENT_JZVD != null &&
            (videoPlayer.state == Jzvd.STATE_PLAYING ||
                    videoPlayer.state == Jzvd.STATE_PAUSE) &&
            videoPlayer.screen != Jzvd.SCREEN_TINY
        ) {
            // Readings from 45 to 315 degrees count as turned; for example, 90 and even 180 enter
            // fullscreen from normal. Readings of 0 to 44 or above 315, such as 10 or 350, return
            // a fullscreen player to normal.
            if (orientation in 45..315) {
                if (videoPlayer.screen == Jzvd.SCREEN_NORMAL) {
                    changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
                }
            } else if (orientation in 0..44 || orientation > 315) {
                if (videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                    changeScreenNormal()
                }

            }
        }
    }

    private fun changeScreenNormal() {
        val videoPlayer = findViewById<JzvdCustom>(R.id.video_player)
        if (videoPlayer != null && videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
            videoPlayer.autoQuitFullscreen()
        }
    }

    private fun changeScreenFullLandscape(orientationDirection: Float) {
        val videoPlayer = findViewById<JzvdCustom>(R.id.video_player)
        if (videoPlayer != null && videoPlayer.screen != Jzvd.SCREEN_FULLSCREEN) {
            // Auto fullscreen is throttled to once per 2000 ms. For example, if the last switch
            // was at 10,000 ms and a rotation arrives at 11,500 ms, the gap of 1,500 ms means it
            // is ignored.
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                videoPlayer.autoFullscreen(orientationDirection)
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener { onBackPressed() }
    }

    private fun initRecyclerview() {
        initCourseRecycler()
        initCourseChildRecycler1()
        initCourseChildRecycler2()
    }

    private fun initCourseRecycler() {
        val ryc = findViewById<RecyclerView>(R.id.ryc_course)
        ryc.adapter = courseAdapter
        val mLinearOffsetsItemDecoration = LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL)
        //设置间距
        mLinearOffsetsItemDecoration.setOffsetFirst(false)
        // Half of 15 dp, 7.5 dp, is applied as the item offset, with no offset before the first
        // item.
        mLinearOffsetsItemDecoration.setItemOffsets(dp(this, 15F / 2))
        ryc.addItemDecoration(mLinearOffsetsItemDecoration)
        ryc.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.HORIZONTAL }
        // A lesson click records the selection in the view model, then opens the video screen with
        // the whole lesson list.
        courseAdapter.setOnItemClickListener { _, _, position ->
            mViewModel.selectCoursedAt(position)
            gotoYBCourse(position)
        }
    }

    private fun initCourseChildRecycler1() {
        val ryc = findViewById<RecyclerView>(R.id.ryc_child_course1)
        ryc.adapter = courseChildAdapter1
        val mLinearOffsetsItemDecoration = LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL)
        //设置间距
        mLinearOffsetsItemDecoration.setOffsetFirst(false)
        mLinearOffsetsItemDecoration.setItemOffsets(dp(this, 15F / 2))
        ryc.addItemDecoration(mLinearOffsetsItemDecoration)
        ryc.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.HORIZONTAL }
        courseChildAdapter1.setOnItemClickListener { adapter, _, position ->
            val writeWordIndex = mViewModel.writeWordIndex
            val baseIndex = mViewModel.baseIndex
            mViewModel.selectWriteWordAt(position)
            // A negative index means nothing was selected, so there is no row to refresh.
            if (writeWordIndex >= 0) {
                adapter.notifyItemChanged(writeWordIndex)
            }
            adapter.notifyItemChanged(position)
            if (baseIndex >= 0) {
                courseChildAdapter2.notifyItemChanged(baseIndex)
            }
        }
    }

    private fun initCourseChildRecycler2() {
        val ryc = findViewById<RecyclerView>(R.id.ryc_child_course2)
        ryc.adapter = courseChildAdapter2
        val mLinearOffsetsItemDecoration = LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL)
        //设置间距
        mLinearOffsetsItemDecoration.setOffsetFirst(false)
        mLinearOffsetsItemDecoration.setItemOffsets(dp(this, 15F / 2))
        ryc.addItemDecoration(mLinearOffsetsItemDecoration)
        ryc.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.HORIZONTAL }
        courseChildAdapter2.setOnItemClickListener { adapter, _, position ->
            val baseIndex = mViewModel.baseIndex
            val writeWordIndex = mViewModel.writeWordIndex
            mViewModel.selectBaseWordAt(position)
            if (baseIndex >= 0) {
                adapter.notifyItemChanged(baseIndex)
            }
            adapter.notifyItemChanged(position)
            if (writeWordIndex >= 0) {
                courseChildAdapter1.notifyItemChanged(writeWordIndex)
            }
        }
    }

    private fun loadData() {
        // Joins the first two elements of the selected grade as text, then reads its first and
        // second characters as digits. For example, elements 2 and 1 give "21", so the grade is 2
        // and the term is 1. A non-digit character makes toInt throw.
        val grade =
            UserContext.getInstance().getSelectedGrade()[0].toString() + UserContext.getInstance()
                .getSelectedGrade()[1].toString()
        val gradeNum = grade[0].toString().toInt()
        val termType = grade[1].toString().toInt()
        mViewModel.getCourse(gradeNum, termType)
    }

    private fun gotoYBCourse(position: Int) {
        // Nothing opens until course data has filled keTangList with at least one lesson.
        if (keTangList.isNullOrEmpty()) return
        val keTangListJson = Gson().toJson(keTangList)
        // The receiving screen gets the lessons as JSON and the clicked position, with the point
        // index starting at 0.
        startActivity<ShufaVideoActivity>(
            "kewenListJson" to keTangListJson,
            "courseSelectedIndex" to position,
            "courseSelectedPointIndex" to 0,
            "ketangType" to KetangType.yingbiShufa
        )
    }

    private fun updateUI() {

    }
}
