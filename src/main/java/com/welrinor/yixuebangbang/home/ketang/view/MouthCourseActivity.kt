/*
 * Shows a list of courses for the user's selected grade and term, with a video player above two
 * horizontal lists. initData asks the view model for courses, and the courseData observer fills
 * both adapters and selects the first sub-course. The playingVideo observer then loads or swaps
 * the player's URL. Tapping a top-level course opens LangDuVideoActivity with the filtered course
 * list as JSON. The orientation listener set in initView only runs between onResume and onPause,
 * where it switches the player into or out of fullscreen.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.graphics.Color
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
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
import com.welrinor.yixuebangbang.home.ketang.vm.MouthCourseViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.LangDuCourse
import com.welrinor.yixuebangbang.home.langdu.view.LangDuVideoActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setStatusColor

import org.jetbrains.anko.startActivity

/**
 * 课程列表及视频播放页面
 */
class MouthCourseActivity : LifecycleActivity<MouthCourseViewModel>(),ScreenRotateUtils.OrientationChangeListener{

    /**
     * Rebuilt from the URL of each non-null playingVideo value and handed to the player.
     */
    private var mJzDataSource: JZDataSource?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_mouth_course
    }

    override fun getLoadContentLayoutId(): Int {
        return com.lihang.R.id.content
    }


    companion object{
        const val TAG = "MouthCourseActivity"
    }

    override fun onResume() {
        super.onResume()
        // Sensor tracking is started here and stopped in onPause, so rotation only changes the
        // player while the page is visible.
        ScreenRotateUtils.getInstance(this).start(this)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        // Stops playback when the page leaves the foreground, so no video keeps playing in the
        // background.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener that initView set on the same application-context instance.
        ScreenRotateUtils.getInstance(this.applicationContext).orientationChangeListener = null
    }


    override fun initView() {
        super.initView()
        setStatusColor(this,Color.BLACK)//状态栏黑色
        initRecyclerview()
        initEvent()
        ScreenRotateUtils.getInstance(this.applicationContext).orientationChangeListener = this
    }

    override fun initData() {
        super.initData()
        loadData()
        updateUI()
    }

    /**
     * Top-level courses from the last courseData value, without the first entry; stays null until
     * data arrives.
     */
    private var keTangList:List<KeTang>?=null

    override fun dataObserver() {
        mViewModel.courseData.observe(this, Observer {
            // removeFirst drops the first ml_list entry and throws NoSuchElementException if
            // ml_list is empty.
            keTangList = it.ml_list.toMutableList().apply { removeFirst() }
            courseAdapter.setNewInstance(handleCourseList().toMutableList())
            courseChildAdapter1.setNewInstance(it.kbc_kc_list.toMutableList())
            // Selects the first sub-course on each new load, and row 0 is redrawn so its highlight
            // shows.
            mViewModel.selectSubCourseAt(0)
            courseChildAdapter1.notifyItemChanged(0)
        })
        mViewModel.playingVideo.observe(this) {
            // A null video means nothing should play, so every player is released instead of being
            // given a URL.
            if (it == null) {
                Jzvd.releaseAllVideos()
                return@observe
            }
            mJzDataSource = JZDataSource(it.url,"")
            val jzvdCustom = findViewById<JzvdCustom>(R.id.video_player)
            // If a player is already active, only its source changes, starting at position 0;
            // otherwise the view is set up in normal screen mode and started.
            if(Jzvd.CURRENT_JZVD != null){
                jzvdCustom.changeUrl(mJzDataSource,0L)
            }else{
                jzvdCustom.setUp(mJzDataSource,Jzvd.SCREEN_NORMAL)
                jzvdCustom.startVideo()
            }
        }
    }

    override fun onBackPressed() {
        // backPress returns true when the player used the press itself, for example to leave
        // fullscreen.
        if (Jzvd.backPress()) {
            return //如果Jzvd拦截了返回事件，则不往下处理
        }
        finish()
    }

    override fun orientationChange(orientation: Int) {

        val jzvdCustom = findViewById<JzvdCustom>(R.id.video_player)
        if (Jzvd.CURRENT_JZVD == null) { //已经按返回退出了全屏
            return
        }
        // Rotation only matters while playing or paused, and never in the tiny window. Example: 90
        // degrees in normal mode goes fullscreen; 20 degrees in fullscreen goes back to normal.
        // Any value from 45 to 315, 180 included, counts as landscape.
        if ((jzvdCustom.state == Jzvd.STATE_PLAYING
                || jzvdCustom.state == Jzvd.STATE_PAUSE)
            && jzvdCustom.screen != Jzvd.SCREEN_TINY
        ) {
            //正在播放或暂停且非小窗
            if (orientation in 45..315 && jzvdCustom.screen == Jzvd.SCREEN_NORMAL) {
                //当前处于竖屏，横屏正方向
                changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
            } else if ((orientation in 0..44 || orientation>315) && jzvdCustom.screen == Jzvd.SCREEN_FULLSCREEN) {
                //当前处于横屏，竖屏正方向
                changeScreenNormal();
            }
        }
    }

    /**
     * 切换为竖直正方向
     */
    private fun changeScreenNormal() {
        val jzvdCustom = findViewById<JzvdCustom>(R.id.video_player)
        // Only leaves fullscreen if the player is in fullscreen now, so repeated portrait readings
        // do nothing.
        if (jzvdCustom != null && jzvdCustom.screen == Jzvd.SCREEN_FULLSCREEN) {
            jzvdCustom.autoQuitFullscreen();
        }
    }

    /**
     * 横屏状态下切换横类型：是横屏正向还是横屏反向
     * 切换为横屏正方向
     */
    private fun changeScreenFullLandscape(orientationDirection: Float) {

        val jzvdCustom = findViewById<JzvdCustom>(R.id.video_player)
        if (jzvdCustom != null && jzvdCustom.screen != Jzvd.SCREEN_FULLSCREEN) {
            // Allows at most one automatic fullscreen every 2000 ms. A reading 1500 ms after the
            // last switch is ignored; one at 2500 ms goes through.
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                jzvdCustom.autoFullscreen(orientationDirection);
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initRecyclerview() {
        initCourseRecycler()
        initCourseChildRecycler1()
    }

    private val courseAdapter = object : BaseQuickAdapter<KeTang,BaseViewHolder>(R.layout.item_ketang_video) {
        override fun convert(holder: BaseViewHolder, item: KeTang) {
            // Every top-level course uses the same fixed cover image, not a per-course snapshot.
            holder.setImageResource(R.id.img_video_snapshot,R.drawable.bg_cover_ld_xz)
            holder.setText(R.id.video_title,item.course_name)
        }
    }

    private fun initCourseRecycler() {
        findViewById<RecyclerView>(R.id.ryc_course).apply {
            adapter = courseAdapter
            this.layoutManager = LinearLayoutManager(this@MouthCourseActivity).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            addItemDecoration(LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL).apply {
                offsetFirst = false
                // Items are spaced 7.5dp apart, with no leading gap before the first item.
                itemOffsets = this@MouthCourseActivity.dp(7.5f)
            })
        }
        // The position indexes the filtered list from handleCourseList. gotoYBCourse rebuilds that
        // same list, so the index matches as long as keTangList has not changed.
        courseAdapter.setOnItemClickListener { adapter, view, position ->
            mViewModel.selectCoursedAt(position)
            gotoYBCourse(position)
        }
    }

    private val courseChildAdapter1 = object : BaseQuickAdapter<LangDuCourse,BaseViewHolder>(R.layout.item_common_video) {
        override fun convert(holder: BaseViewHolder, item: LangDuCourse) {
            val imageView = holder.getView<AppCompatImageView>(R.id.img_video_snapshot)
            val screenshotUrl = item.video_url
            Glide.with(holder.itemView)
                .setDefaultRequestOptions(RequestOptions().frame(4300 * 1000L).fitCenter())
                .load(screenshotUrl)
                .into(imageView)
            holder.setText(R.id.video_title, item.video_name)
            // The highlight comes from the view model's index and not from stored row state, so
            // rows must be rebound after each selection change.
            val videoSelected = mViewModel.subCourseIndex == holder.adapterPosition

            holder.setVisible(R.id.video_highlight,videoSelected)
            if(videoSelected){
                holder.setTextColorRes(R.id.video_title,R.color.Accent)
            }else{
                holder.setTextColorRes(R.id.video_title,R.color.TextColorDarkGray)
            }
        }
    }

    private fun initCourseChildRecycler1() {
        findViewById<RecyclerView>(R.id.ryc_child_course1).apply {
            adapter = courseChildAdapter1
            this.layoutManager = LinearLayoutManager(this@MouthCourseActivity).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            addItemDecoration(LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL).apply {
                offsetFirst = false
                itemOffsets = this@MouthCourseActivity.dp(7.5f)
            })
        }
        courseChildAdapter1.setOnItemClickListener { adapter, view, position ->
            val oldIndex = mViewModel.subCourseIndex
            mViewModel.selectSubCourseAt(position)
            // A negative old index means nothing was selected yet, and no row is refreshed.
            if(oldIndex>=0){
                adapter.notifyItemChanged(oldIndex)
            }
            adapter.notifyItemChanged(position)
        }
    }

    private fun loadData() {
        val gradeCode = UserContext.instance.selectedGrade
        // The first character is read as the grade and the second as the term. For example, "31"
        // gives grade 3, term 1. A code shorter than two characters or with non-digits throws.
        val grade = gradeCode.substring(0,1).toInt()
        val term = gradeCode.substring(1,2).toInt()
        mViewModel.getCourse(grade,term)
    }

    private fun updateUI() {

    }

    private fun gotoYBCourse(position: Int) {
        val list = handleCourseList()
        if(list.isEmpty()){
            return
        }
        // The whole filtered list is passed, not just the tapped course, together with the index
        // and the type that the target page reads.
        val json = Gson().toJson(list)
        startActivity<LangDuVideoActivity>(
            "kewenListJson" to json,
            "courseSelectedIndex" to position,
            "ketangFunType" to KetangType.langDuXiZuo,
        )
    }

    private fun handleCourseList():List<KeTang>{
        // Returns an empty list before the first load, which makes gotoYBCourse do nothing.
        // Otherwise it keeps only courses whose course_num is not empty.
        keTangList?:return emptyList()
        val list = mutableListOf<KeTang>()
        keTangList!!.forEach {
            if(it.course_num.isNotEmpty()){
                list.add(it)
            }
        }
        return list
    }
}
