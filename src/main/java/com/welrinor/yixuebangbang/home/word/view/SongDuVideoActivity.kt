/*
 * Plays a list of recitation videos that arrive as JSON in the launching intent, with a side
 * drawer listing them for selection. initData parses the list and hands it to the view model.
 * dataObserver reacts to two streams: the section list fills the adapter and replays the current
 * selection, and the playing video loads its URL into the single JzvdCustom player. Taps in the
 * list ask the view model to select a row, then move the highlight. Player orientation lives in
 * Jzvd's static fields, so it is set to landscape on every resume and set back to portrait on
 * destroy.
 */
package com.welrinor.yixuebangbang.home.word.view

import android.content.pm.ActivityInfo
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.JzvdCustom
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.home.word.adapter.WordVideoAdapter
import com.welrinor.yixuebangbang.home.word.vm.WordVideoViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setStatusTransparent

class SongDuVideoActivity : LifecycleActivity<WordVideoViewModel>() {

    companion object {
        const val TAG = "SongDuVideoActivity"
    }

    private var mJzDataSource: JZDataSource? = null
    private lateinit var songDuList: List<SongDu>
    /**
     * Built without synchronization because it is only touched on the main thread; it takes one
     * layout for section headers and one for video rows.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        WordVideoAdapter(
            R.layout.item_video_section,
            R.layout.item_word_video
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_songdu_video
    }

    override fun onBackPressed() {
        // When the player handles the back press itself, for example by leaving fullscreen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun onPause() {
        super.onPause()

        val jzvdStd = findViewById<JzvdCustom>(R.id.video_player)
        // Only a playing video is paused, and both the player's UI state and its media interface
        // are paused.
        if (jzvdStd.state == Jzvd.STATE_PLAYING) {
            jzvdStd.onStatePause()
            jzvdStd.mediaInterface.pause()
        }
    }

    override fun onResume() {
        super.onResume()

        // 横屏模式
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // These statics are shared by every Jzvd screen, so they are reapplied on each resume in
        // case another screen changed them.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onDestroy() {
        super.onDestroy()

        // Restores portrait for normal mode so later screens do not inherit landscape.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Jzvd.releaseAllVideos()
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    override fun initView() {
        super.initView()

        setStatusTransparent(this)
        initRecyclerView()
        initEvent()
    }

    override fun initData() {
        super.initData()

        val songDuListJson = intent.getStringExtra("songDuListJson")
        // A missing or empty extra gives an empty list rather than a parse attempt.
        songDuList = if (!songDuListJson.isNullOrEmpty()) {
            Gson().fromJson(
                songDuListJson,
                object : TypeToken<List<SongDu>>() {}.type
            )
        } else {
            listOf()
        }

        this.showSuccess()

        mViewModel.setupSongDuList(songDuList)
    }

    override fun dataObserver() {
        // Each new list replaces all adapter data, then selectedSDIndex is selected again so the
        // player matches the highlighted row.
        mViewModel.sdVideoList.observe(this) {
            adapter.setNewInstance(it.toMutableList())
            // 播放当前选中的视频
            mViewModel.selectSongDuVideoAt(mViewModel.selectedSDIndex)
        }
        mViewModel.playingVideo.observe(this) {
            // A null video stops and releases every player.
            if (it == null) {
                Jzvd.releaseAllVideos()
                return@observe
            }

            val dataSource = JZDataSource(it.url, "")
            mJzDataSource = dataSource
            val jzvdStd = findViewById<JzvdCustom>(R.id.video_player)
            // Reuse this screen's player once it plays by swapping the URL and starting at
            // position 0. Otherwise (another screen's player may still be current) a fresh setUp
            // and startVideo.
            if (Jzvd.CURRENT_JZVD === jzvdStd) {
                jzvdStd.changeUrl(dataSource, 0)
            } else {
                jzvdStd.setUp(dataSource, Jzvd.SCREEN_NORMAL)
                jzvdStd.startVideo()
            }
        }
    }

    private fun initRecyclerView() {

        val recyclerView = findViewById<RecyclerView>(R.id.ryc_video)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val offsetsItemDecoration = LinearOffsetsItemDecoration(RecyclerView.VERTICAL)
        offsetsItemDecoration.setItemOffsets(dp(7.5f))
        recyclerView.addItemDecoration(offsetsItemDecoration)

        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            Log.i("WordVideoActivity", "initRecyclerView: $position")
            val adapter = baseQuickAdapter as WordVideoAdapter
            // 之前选中
            val before = mViewModel.selectedSDIndex
            // A negative result means the selection was refused, so no highlight changes.
            if(mViewModel.selectSongDuVideoAt(position) < 0) return@setOnItemClickListener
            // 当前点击上一个及当前点击
            mViewModel.sdVideoSectionList[before].selected = false
            mViewModel.sdVideoSectionList[position].selected = true
            adapter.setData(before, mViewModel.sdVideoSectionList[before])
            adapter.setData(position, mViewModel.sdVideoSectionList[position])
            // Only the two affected rows are rebound, not the whole list.
            baseQuickAdapter.notifyItemChanged(before)
            baseQuickAdapter.notifyItemChanged(position)
        }

    }

    private fun initEvent() {
        findViewById<AppCompatImageView>(R.id.ml_button).setOnClickListener {
            findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(
                findViewById<ConstraintLayout>(R.id.mDrawerRight)
            )
        }
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            // Goes through onBackPressed so the player still gets first chance to handle the back
            // press.
            onBackPressed()
        }
    }
}
