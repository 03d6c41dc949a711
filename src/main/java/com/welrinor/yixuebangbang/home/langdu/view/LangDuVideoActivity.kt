/*
 * Plays recitation videos for lessons passed in through the intent, with a horizontal lesson strip
 * above a strip of that lesson's videos. Picking a lesson stores its index, asks the view model to
 * load videos by course number and refreshes the title. The view model's course data then fills
 * the video strip, and its playing-video stream drives playVideo. Rotation, tracked between
 * onResume and onPause, moves the player in and out of fullscreen, and returning from the VIP
 * screen re-checks membership.
 */
package com.welrinor.yixuebangbang.home.langdu.view

import android.content.Intent
import android.widget.Button
import android.widget.TextView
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
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.TryToSeeVideo
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.LangDuCourse
import com.welrinor.yixuebangbang.home.langdu.vm.LangDuViewModel
import com.welrinor.yixuebangbang.me.view.VIPCenterActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp

class LangDuVideoActivity : LifecycleActivity<LangDuViewModel>(), ScreenRotateUtils.OrientationChangeListener {

    private lateinit var videoPlayer: TryToSeeVideo

    /**
     * URL last handed to the player; it stays null until the first video, and playVideo uses it to
     * choose between a fresh setUp and a URL switch.
     */
    private var curPlayingUrl: String? = null

    private lateinit var keTangList: List<KeTang>

    /**
     * Index into keTangList of the highlighted lesson; courseAdapter reads it when binding and
     * getSelectedCourse reads it, so it must stay within the list.
     */
    private var selectedCourseIndex: Int = 0

    override fun reLoad() {
        super.reLoad()
        loadData()
    }

    private val courseAdapter =
        object : BaseQuickAdapter<KeTang, BaseViewHolder>(R.layout.item_ketang_video) {

            override fun convert(holder: BaseViewHolder, item: KeTang) {
                with(holder) {
                    setImageResource(R.id.img_video_snapshot, R.drawable.bg_cover_ld_xz)
                    // The highlight follows selectedCourseIndex, not the item's selected flag, so
                    // a row only repaints after notifyItemChanged.
                    val isSelected = selectedCourseIndex == adapterPosition
                    setVisible(R.id.video_highlight, isSelected)
                    setText(R.id.video_title, item.course_name)
                    if (isSelected) {
                        setTextColorRes(R.id.video_title, R.color.Accent)
                    } else {
                        setTextColorRes(R.id.video_title, R.color.TextColorDarkGray)
                    }
                }
            }
        }

    private val ldAdapter =
        object : BaseQuickAdapter<LangDuCourse, BaseViewHolder>(R.layout.item_common_video) {

            override fun convert(holder: BaseViewHolder, item: LangDuCourse) {
                with(holder) {
                    val img = getView<AppCompatImageView>(R.id.img_video_snapshot)

                    // The thumbnail is a frame taken from the video itself; Glide's frame option
                    // is in microseconds, so 1000000 means the frame one second in.
                    Glide.with(itemView)
                        .setDefaultRequestOptions(RequestOptions().frame(1000000L).fitCenter())
                        .load(item.video_url)
                        .into(img)


                    // Selection is read from the view model's ldIndex, which both the click
                    // listener and the course-data observer update.
                    val isSelected = mViewModel.ldIndex == adapterPosition

                    setVisible(R.id.video_highlight, isSelected)
                    setText(R.id.video_title, item.video_name)
                    if (isSelected) {
                        setTextColorRes(R.id.video_title, R.color.Accent)
                    } else {
                        setTextColorRes(R.id.video_title, R.color.TextColorDarkGray)
                    }
                }
            }
        }

    companion object {
        const val TAG = "LangDuVideoActivity"
    }

    override fun onResume() {
        super.onResume()
        ScreenRotateUtils.getInstance(this).start(this)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        // Stops playback when the screen leaves the foreground; orientation tracking also stops,
        // so rotation cannot toggle fullscreen in the background.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener registered in initView, so the shared rotation helper no longer
        // refers to this activity.
        ScreenRotateUtils.getInstance(applicationContext).orientationChangeListener = null
    }

    private fun getSelectedCourse(): KeTang {
        // Indexes directly, so an out-of-range selectedCourseIndex throws
        // IndexOutOfBoundsException.
        return keTangList[selectedCourseIndex]
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 3 is the one initEvent uses to open the VIP center.
            3 -> {
                // setNoPay receives the negation of VIP status: true for a non-VIP user, false
                // once the user is a member.
                val canPlay = !getCanPlay()
                videoPlayer.setNoPay(canPlay)
                LogUtils.i("ReadAloudActivity", "是否购买会员回来" + !canPlay)
            }
        }
    }

    override fun initView() {
        super.initView()
        videoPlayer = findViewById(R.id.video_player)
        videoPlayer.setupFreeSecond(10)

        initRecyclerview()
        initEvent()
        // Registered on the application-context instance; onDestroy clears the listener on that
        // same instance.
        ScreenRotateUtils.getInstance(applicationContext).orientationChangeListener = this
    }

    override fun initData() {
        super.initData()
        // The starting index and the lesson list both come from the launching intent, and the
        // index must lie inside the list.
        selectedCourseIndex = intent.getIntExtra("courseSelectedIndex", 0)
        val kewenJson = intent.getStringExtra("kewenListJson").toString()
        keTangList = Gson().fromJson(kewenJson, object : TypeToken<List<KeTang>>() {}.type)
        keTangList[selectedCourseIndex].selected = true
        courseAdapter.setNewInstance(keTangList.toMutableList())

        // Loading has to follow the list assignment, because loadData and updateUI read the
        // selected lesson from keTangList.
        loadData()
        updateUI()

    }

    override fun dataObserver() {
        mViewModel.courseData.observe(this, Observer {
            // Each new lesson replaces the video strip as a whole, selects the first video and
            // repaints that row.
            ldAdapter.setNewInstance(it.kc_list.toMutableList())
            mViewModel.selectLangDuAt(0)
            ldAdapter.notifyItemChanged(0)
        })

        mViewModel.playingVideo.observe(this, Observer {
            // A null playing video means nothing should play, so any active player is released.
            if (it == null) {
                Jzvd.releaseAllVideos()

            } else {
                playVideo(it.url, it.name)
            }
        })

    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when it consumed the press, for example by leaving
        // fullscreen; the screen closes only otherwise.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun orientationChange(orientation: Int) {
        val jzvdStd = findViewById<TryToSeeVideo>(R.id.video_player)
        // Reacts only while a video is playing or paused and the player is not in tiny mode.
        if (Jzvd.CURRENT_JZVD != null && (jzvdStd.state == Jzvd.STATE_PLAYING || jzvdStd.state == Jzvd.STATE_PAUSE) && jzvdStd.screen != Jzvd.SCREEN_TINY) {
            // Orientation is in degrees: 45 to 315 counts as sideways and 0 to 44 or above 315 as
            // upright. For example, 90 goes fullscreen from normal and 10 returns from fullscreen,
            // while negative values match neither branch.
            if ((orientation >= 45 && orientation < 316) && jzvdStd.screen == Jzvd.SCREEN_NORMAL) {//横向
                changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
            } else if ((orientation >= 0 && orientation < 45 || orientation > 315) && jzvdStd.screen == Jzvd.SCREEN_FULLSCREEN) {//竖向
                changeScreenNormal()
            }
        }
    }

    private fun changeScreenNormal() {
        val video = findViewById<TryToSeeVideo>(R.id.video_player)
        if (video != null && video.screen == Jzvd.SCREEN_FULLSCREEN) {
            video.autoQuitFullscreen()
        }
    }

    private fun changeScreenFullLandscape(orientationDirection: Float) {
        val video = findViewById<TryToSeeVideo>(R.id.video_player)
        if (video != null && video.screen != Jzvd.SCREEN_FULLSCREEN) {
            // Limits automatic fullscreen to once per 2000 ms through a timestamp shared on Jzvd.
            // If the last switch was at t=1000 ms, a turn at t=2500 ms is ignored and one at
            // t=3200 ms goes through.
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                video.autoFullscreen(orientationDirection)
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        // If mGotoVIP is null, no VIP button handler is attached.
        videoPlayer.mGotoVIP?.setOnClickListener {
            val intent = Intent()
            intent.setClass(this, VIPCenterActivity::class.java)
            startActivityForResult(intent, 3)
        }
    }

    private fun initRecyclerview() {
        initCourseRecycler()
        initLDRecycler()
    }

    private fun initCourseRecycler() {
        val ryc: RecyclerView = findViewById(R.id.ryc_course)
        with(ryc) {
            adapter = courseAdapter
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            addItemDecoration(
                LinearOffsetsItemDecoration(
                    LinearLayoutManager.HORIZONTAL
                ).apply {
                    setOffsetFirst(false)
                    setItemOffsets(
                        dp(
                            context,
                            7.5f
                        )
                    )
                }
            )
        }

        courseAdapter.setOnItemClickListener { adapter, _, position ->
            val last = selectedCourseIndex
            // Tapping the lesson that is already selected does nothing, so no reload happens.
            if (last == position) return@setOnItemClickListener

            // Must be updated before loadData and updateUI, which both read the selected lesson
            // through this index.
            selectedCourseIndex = position


            // Repaints the old and new rows so that only one shows the highlight.
            if (last >= 0) adapter.notifyItemChanged(last)
            adapter.notifyItemChanged(position)

            mViewModel.selectCourseAt(position)

            loadData()

            updateUI()
        }
    }

    private fun initLDRecycler() {
        val ryc: RecyclerView = findViewById(R.id.ryc_sample)
        with(ryc) {
            adapter = ldAdapter
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            addItemDecoration(
                LinearOffsetsItemDecoration(
                    LinearLayoutManager.HORIZONTAL
                ).apply {
                    setOffsetFirst(false)
                    setItemOffsets(
                        dp(
                            context,
                            7.5f
                        )
                    )
                }
            )
        }

        // Unlike the lesson strip, tapping the current video is not skipped: selectLangDuAt runs
        // again and both notifications hit the same row.
        ldAdapter.setOnItemClickListener { adapter, _, position ->

            val last = mViewModel.ldIndex
            mViewModel.selectLangDuAt(position)

            if (last >= 0) adapter.notifyItemChanged(last)
            adapter.notifyItemChanged(position)
        }
    }

    private fun updateUI() {
        val course = getSelectedCourse()
        findViewById<TextView>(R.id.course_name).text = course.course_name
    }

    private fun loadData() {
        val course = getSelectedCourse()
        mViewModel.getCourse(course.course_num)
    }

    private fun playVideo(url: String?, name: String?) {

        var dataSource = JZDataSource(
            url, name
        )

        // This method only ever sets the no-pay flag to true; clearing it for a member happens in
        // onActivityResult.
        val canPlay = getCanPlay()
        if (!canPlay) videoPlayer.setNoPay(true)

        // The first call sets up and starts the player. Later calls switch the source from
        // position 0 only when the URL differs, and a repeat of the same URL is ignored.
        if (curPlayingUrl != null) {
            if (curPlayingUrl != url) {
                videoPlayer.changeToNormal()
                videoPlayer.changeUrl(dataSource, 0)
                curPlayingUrl = url
            }
        } else {
            videoPlayer.setUp(
                dataSource,
                Jzvd.SCREEN_NORMAL
            )
            videoPlayer.startVideo()
            curPlayingUrl = url
        }

    }

    private fun getCanPlay(): Boolean = UserContext.getInstance().getIsVip()

    override fun getLayoutId(): Int {
        return R.layout.activity_lang_du_video
    }

    override fun getLoadContentLayoutId(): Int {
        return com.lihang.R.id.content
    }


}
