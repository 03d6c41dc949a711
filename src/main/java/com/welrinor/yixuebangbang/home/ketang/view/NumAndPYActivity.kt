/*
 * Screen with three horizontal lists (courses, pinyin items, number items) and a shared video
 * player, all backed by NumAndPYViewModel. initData starts the requests, and dataObserver pushes
 * each LiveData result into its adapter. The view model's playingVideo then either swaps the URL
 * on the current player or sets up and starts a new one. Highlight state for the pinyin and number
 * lists lives in the view model as pinYinIndex and numIndex, and click handlers rebind the
 * affected rows. ScreenRotateUtils, started in onResume and stopped in onPause, reports
 * orientation so the player can enter or leave fullscreen.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.welrinor.yixuebangbang.home.ketang.vm.NumAndPYViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.NumCourse
import com.welrinor.yixuebangbang.home.kewen.data.bean.PinYinCourse
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setStatusColor
import kotlinx.android.synthetic.main.activity_num_py.*
import org.jetbrains.anko.startActivity

/**
 * Title: NumAndPYActivity
 */
class NumAndPYActivity:LifecycleActivity<NumAndPYViewModel>(),ScreenRotateUtils.OrientationChangeListener {

    companion object {
        const val TAG = "NumAndPYActivity"
    }

    // 课程列表
    private val courseAdapter: BaseQuickAdapter<KeTang, BaseViewHolder> = object : BaseQuickAdapter<KeTang, BaseViewHolder>
        (R.layout.item_ketang_video, null) {
        // Every course card gets the same fixed cover drawable; only the title comes from the
        // item.
        override fun convert(holder: BaseViewHolder, item: KeTang) {
            holder.setImageResource(R.id.img_video_snapshot, R.drawable.bg_cover_yb_sf)
            holder.setText(R.id.video_title, item.course_name)
        }
    }

    private val courseChildAdapter1: BaseQuickAdapter<PinYinCourse, BaseViewHolder> =
        object : BaseQuickAdapter<PinYinCourse, BaseViewHolder>(R.layout.item_common_video, null) {
        override fun convert(holder: BaseViewHolder, item: PinYinCourse) {
            val view = holder.getView<AppCompatImageView>(R.id.img_video_snapshot)
            // Glide is bound to the activity's lifecycle, and small_girl_img is shown when
            // image_url fails to load.
            Glide.with(this@NumAndPYActivity)
                .load(item.image_url)
                .error(R.drawable.small_girl_img)
                .into(view)
            holder.setText(R.id.video_title, item.pinyin)
            // Highlight is worked out from the view model index on each bind, so a row changes
            // look only after notifyItemChanged rebinds it.
            val selected = mViewModel.pinYinIndex == holder.adapterPosition
            holder.setVisible(R.id.video_highlight, selected)
            if (selected) {
                holder.setTextColorRes(R.id.video_title, R.color.Accent)
            } else {
                holder.setTextColorRes(R.id.video_title, R.color.TextColorDarkGray)
            }
        }
    }

    // 数字列表
    private val courseChildAdapter2: BaseQuickAdapter<NumCourse, BaseViewHolder> =
        object : BaseQuickAdapter<NumCourse, BaseViewHolder>(R.layout.item_common_video, null) {
        override fun convert(holder: BaseViewHolder, item: NumCourse) {
            val view = holder.getView<AppCompatImageView>(R.id.img_video_snapshot)
            val writeUrl = item.write_url
            // frame() takes microseconds, so when write_url is a video Glide draws the frame 5
            // seconds in, scaled with fitCenter.
            Glide.with(holder.itemView).setDefaultRequestOptions(
                RequestOptions().frame(5000000L).fitCenter()
            )
                .load(writeUrl)
                .into(view)

            holder.setText(R.id.video_title, item.shuzi.toString())
            val selected = mViewModel.numIndex == holder.adapterPosition
            holder.setVisible(R.id.video_highlight, selected)
            if (selected) {
                holder.setTextColorRes(R.id.video_title, R.color.Accent)
            } else {
                holder.setTextColorRes(R.id.video_title, R.color.TextColorDarkGray)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_num_py
    }

    override fun onResume() {
        super.onResume()
        // The rotation listener runs only while the activity is in the foreground; onPause stops
        // it again.
        ScreenRotateUtils.getInstance(this).start(this)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        // Releasing every Jzvd player here stops playback whenever the activity leaves the
        // foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the ScreenRotateUtils instance it was registered with in
        // initView, so that instance no longer calls back into a destroyed activity.
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(null)
    }

    override fun initView() {
        super.initView()
        setStatusColor(this, Color.BLACK)
        initRecyclerview()
        initEvent()

        // 添加屏幕切换监听器
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(this)
    }

    override fun initData() {
        super.initData()

        // loadData only starts requests; the lists fill in later through the observers registered
        // in dataObserver.
        loadData()
        updateUI()
    }

    override fun dataObserver() {
        mViewModel.courseListData.observe(this) {
            val mlList = it.ml_list
            // When ml_list is null, both the adapter and keTangList keep their previous contents.
            if (mlList != null) {
                // Kept so gotoYBCourse can serialize the whole list for the next screen.
                keTangList = mlList
                courseAdapter.setNewInstance(mlList.toMutableList())
            }
        }

        mViewModel.pinYinData.observe(this) {
            courseChildAdapter1.setNewInstance(it.py_list.toMutableList())
            // 默认选中第一个拼音
            mViewModel.selectPinYinAt(0)
            courseChildAdapter1.notifyItemChanged(0)
        }

        mViewModel.numData.observe(this) {
            courseChildAdapter2.setNewInstance(it.shuzi_list.toMutableList())
        }

        // 播放视频
        mViewModel.playingVideo.observe(this) {
            // A null video means nothing should play, so every player is released.
            if (it == null) {
                Jzvd.releaseAllVideos();
            } else {
                mJzDataSource = JZDataSource(it.url, "")
                val player = findViewById<JzvdCustom>(R.id.video_player)
                // With a player already current, changeUrl switches the source in place from index
                // 0 and keeps the screen mode. Otherwise the view is set up in normal screen and
                // started.
                if (Jzvd.CURRENT_JZVD != null) {
                    player.changeUrl(mJzDataSource, 0)
                } else {
                    player.setUp(mJzDataSource, Jzvd.SCREEN_NORMAL)
                    player.startVideo()
                }
            }
        }
    }

    override fun getLoadContentLayoutId(): Int {
        return com.lihang.R.id.content
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player consumed the press, for example to leave
        // fullscreen, and then the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    //-----------------------
    // ScreenRotateUtil
    //-----------------------
    override fun orientationChange(orientation: Int) {
        // Rotation is acted on only when a player is current, is playing or paused, and is not in
        // the tiny window.
        val player = findViewById<JzvdCustom>(R.id.video_player)
        // 仅在播放或暂停且非小窗时响应屏幕旋转
        if (Jzvd.CURRENT_JZVD != null
            && (player.state == Jzvd.STATE_PLAYING || player.state == Jzvd.STATE_PAUSE)
            && player.screen != Jzvd.SCREEN_TINY
        ) {
            // Angles from 45 to 315 count as landscape and go fullscreen only from the normal
            // screen. For example, 90 enters fullscreen, and 350 leaves fullscreen for
            // normal.
            if (orientation in 45..315 && player.screen == Jzvd.SCREEN_NORMAL) {
                // The direction from ScreenRotateUtils tells autoFullscreen which way to turn the
                // landscape view.
                changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
            } else if ((orientation in 0..44 || orientation > 315) && player.screen == Jzvd.SCREEN_FULLSCREEN) {
                changeScreenNormal()
            }
        }
    }

    /**
     * 退出全屏，变回正常状态
     */
    private fun changeScreenNormal() {
        val player = findViewById<JzvdCustom>(R.id.video_player)
        if (player != null) {
            // Only a player that is already fullscreen is asked to quit, so repeated portrait
            // readings do nothing.
            if (player.screen == Jzvd.SCREEN_FULLSCREEN
            ) {
                player.autoQuitFullscreen()
            }
        }
    }

    /**
     * 切换到横屏全屏，两次自动全屏至少间隔 2 秒
     * @param currentOrientation 屏幕方向
     */
    private fun changeScreenFullLandscape(currentOrientation: Float) {
        val player = findViewById<JzvdCustom>(R.id.video_player)
        if (player != null) {
            // lastAutoFullscreenTime is static on Jzvd and shared by all players. If the last auto
            // fullscreen was at t=10000 ms, a reading at 11500 is ignored and one at 12100 goes
            // through.
            if (player.screen != Jzvd.SCREEN_FULLSCREEN && System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                player.autoFullscreen(currentOrientation)
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }

    private fun initEvent() {
        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    private var keTangList: List<KeTang>? = null
    /**
     * Holds the source most recently built from playingVideo.
     */
    private var mJzDataSource: JZDataSource?= null
    private fun initRecyclerview() {
        initCourseRecycler()
        initCourseChildRecycler1()
        initCourseChildRecycler2()
    }

    // 初始化课程列表
    private fun initCourseRecycler() {
        ryc_course.adapter = courseAdapter
        ryc_course.layoutManager =
            LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        ryc_course.addItemDecoration(
            LinearOffsetsItemDecoration(LinearLayoutManager.HORIZONTAL).apply {
                // The first course card gets no leading offset; the number list leaves
                // isOffsetFirst at the decoration's default.
                isOffsetFirst = false
                setItemOffsets(dp(this@NumAndPYActivity, 7.5f))
            }
        )
        // The selection is recorded in the view model before leaving for the video screen.
        courseAdapter.setOnItemClickListener { _, _, pos ->
            mViewModel.selectCoursedAt(pos)
            gotoYBCourse(pos)

        }
    }

    // 初始化拼音写列表
    private fun initCourseChildRecycler1() {
        ryc_child_course1.adapter = courseChildAdapter1
        ryc_child_course1.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        ryc_child_course1.addItemDecoration(
            LinearOffsetsItemDecoration(LinearLayoutManager.HORIZONTAL).apply {
                isOffsetFirst = false
                setItemOffsets(dp(this@NumAndPYActivity, 7.5f))
            }
        )
        courseChildAdapter1.setOnItemClickListener { _, _, pos ->
            val pinYinIndex = mViewModel.pinYinIndex
            val numIndex = mViewModel.numIndex
            mViewModel.selectPinYinAt(pos)
            if (pinYinIndex >= 0) {
                courseChildAdapter1.notifyItemChanged(pinYinIndex)
            }
            courseChildAdapter1.notifyItemChanged(pos)
            // The number list's highlighted row is also rebound so it shows whatever numIndex the
            // view model now reports.
            if (numIndex >= 0) {
                courseChildAdapter2.notifyItemChanged(numIndex)
            }
        }
    }

    // 初始化数字列表
    private fun initCourseChildRecycler2() {
        ryc_child_course2.adapter = courseChildAdapter2
        ryc_child_course2.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        ryc_child_course2.addItemDecoration(
            LinearOffsetsItemDecoration(LinearLayoutManager.HORIZONTAL).apply {
                setItemOffsets(dp(this@NumAndPYActivity, 7.5f))
            }
        )
        courseChildAdapter2.setOnItemClickListener { _, _, pos ->
            val numIndex = mViewModel.numIndex
            val pinYinIndex = mViewModel.pinYinIndex
            mViewModel.selectNumAt(pos)
            if (numIndex >= 0) {
                courseChildAdapter2.notifyItemChanged(numIndex)
            }
            courseChildAdapter2.notifyItemChanged(pos)
            if (pinYinIndex >= 0) {
                courseChildAdapter1.notifyItemChanged(pinYinIndex)
            }
        }
    }

    // 加载数据
    private fun loadData() {
        // 课程列表
        UserContext.getInstance().selectedGrade.run {
            // selectedGrade is read as two leading digits, grade then semester. For example, "31"
            // gives grade 3 and semester 1. A string shorter than two characters throws
            // StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException.
            val grade = this.substring(0, 1).toInt()
            val semester = this.substring(1, 2).toInt()
            mViewModel.getCourseList(grade, semester)
        }

        // The pinyin and number requests take no grade and run regardless of the course request.
        mViewModel.getPinYinList()
        mViewModel.getNumList()
    }

    // 跳转至硬笔书法的视频页面
    private fun gotoYBCourse(position: Int) {
        // When the course list has not arrived yet, keTangList is null and a tap does nothing.
        keTangList?.run {
            // 空列表，则不处理点击事件
            if (this.isEmpty()) {
                return
            }

            // The full course list travels as JSON together with the tapped index, a starting
            // point index of 0 and the hard-pen calligraphy type.
            startActivity<ShufaVideoActivity>(
                "kewenListJson" to Gson().toJson(this),
                "courseSelectedIndex" to position,
                "courseSelectedPointIndex" to 0,
                "ketangType" to KetangType.yingbiShufa
            )
        }
    }

    private fun updateUI() {

    }
}
