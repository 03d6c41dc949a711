/*
 * Plays a list of word videos passed in as JSON, with a side drawer that lists them in sections.
 * initData parses the JSON and hands it to the view model, whose section list and playing video
 * are observed to fill the adapter and drive the shared Jzvd player. A row tap asks the view model
 * to select it, then moves the isSelected flag between the old and new rows and rebinds both.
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
import com.welrinor.yixuebangbang.data.model.WordVideo
import com.welrinor.yixuebangbang.home.word.adapter.WordVideoAdapter
import com.welrinor.yixuebangbang.home.word.vm.WordVideoViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setStatusTransparent

import kotlin.LazyThreadSafetyMode

class CommonWordVideoActivity : LifecycleActivity<WordVideoViewModel>() {
    companion object{
        const val TAG = "CommonWordVideoActivity"
    }

    private var mJzDataSource: JZDataSource? = null

    /**
     * Assigned in initData; the drawer button reads it, so it must be set before that button is
     * tapped.
     */
    private lateinit var videoList:List<WordVideo>

    private val adapter: WordVideoAdapter by lazy(LazyThreadSafetyMode.NONE) {
        WordVideoAdapter(
            R.layout.item_video_section,
            R.layout.item_word_video
        )
    }

    /**
     * Jzvd.backPress returns true when it consumed the press, such as by leaving fullscreen; only
     * otherwise does the screen close.
     */
    override fun onBackPressed() {
        //full screen
        if (Jzvd.backPress()) {
            // 如果是全屏，先返回竖屏
            return
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        findViewById<JzvdCustom>(R.id.video_player).also {
            // Only a playing player is paused, both in its UI state and in its media engine.
            if (it.state == Jzvd.STATE_PLAYING) {
                it.onStatePause()
                it.mediaInterface.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both orientations are landscape, so the player stays landscape even outside fullscreen
        // while this screen is shown.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE//动态旋转
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onDestroy() {
        super.onDestroy()
        // These Jzvd orientation fields are static, so normal orientation goes back to portrait
        // for players on other screens.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Jzvd.releaseAllVideos()
    }



    override fun initView() {
        super.initView()
        setStatusTransparent()
        initRecyclerView()
        initEvent()
    }

    override fun initData() {
        super.initData()

        val videoListJson = intent.getStringExtra("wordVideoListJson")

        // A missing or empty extra gives an empty list; the TypeToken keeps the List<WordVideo>
        // element type for Gson.
        videoList = if (videoListJson != null && videoListJson.isNotEmpty()){
            val gson = Gson()
            val type = object : TypeToken<List<WordVideo>>(){}.type
            gson.fromJson(videoListJson, type)
        }else{
            emptyList()
        }

        showSuccess()

        //交给ViewModel处理
        getMViewModel().setupWordVideoList(videoList)

    }

    override fun dataObserver() {
        // Each new list replaces the adapter contents and selects position 1 again.
        getMViewModel().getVideoList().observe(this){ list->
            adapter.setNewInstance(list.toMutableList())
            //选中第一个视频
            getMViewModel().selectVideoAt(1)
        }

        getMViewModel().getPlayingVideo().observe(this){wordVideo ->
            if(wordVideo == null){
                // A null video stops and releases every player.
                Jzvd.releaseAllVideos()
                return@observe
            }

            mJzDataSource = JZDataSource(wordVideo.url, "")
            val videoPlayer = findViewById<JzvdCustom>(R.id.video_player)
            // With a player already active, the URL is swapped in place starting at 0 ms;
            // otherwise the player is set up and started.
            if (Jzvd.CURRENT_JZVD != null) {
                videoPlayer.changeUrl(mJzDataSource, 0L)
            } else {
                videoPlayer.setUp(mJzDataSource, Jzvd.SCREEN_NORMAL)
                videoPlayer.startVideo()
            }
        }
    }

    private fun initRecyclerView() {
        val rycVideo = findViewById<RecyclerView>(R.id.ryc_video)
        rycVideo.layoutManager = LinearLayoutManager(this)
        rycVideo.adapter = adapter
        rycVideo.addItemDecoration(
            LinearOffsetsItemDecoration(LinearLayoutManager.VERTICAL).apply { setItemOffsets(dp(7.5f)) }
        )
        adapter.setOnItemClickListener { adapter, _, position ->
            Log.i("WordVideoActivity", "initRecyclerView: $position")
            val ywAdapter = adapter as WordVideoAdapter
            // Read before selectVideoAt so that the previously selected row can be cleared
            // afterwards.
            val oldIndex = getMViewModel().getSelectedIndex()
            // A negative result rejects the position and leaves all flags unchanged.
            if(getMViewModel().selectVideoAt(position)<0)return@setOnItemClickListener

            // The click position indexes the view model's section list directly, so that list must
            // match the adapter's order. Tapping the selected row again clears and then re-sets
            // the same flag, so going from 3 to 3 ends selected.
            getMViewModel().getWordVideoSectionList()[oldIndex].isSelected = false
            getMViewModel().getWordVideoSectionList()[position].isSelected = true

            //更新adapter
            ywAdapter.setData(oldIndex, getMViewModel().getWordVideoSectionList()[oldIndex])
            ywAdapter.setData(position, getMViewModel().getWordVideoSectionList()[position])
            adapter.notifyItemChanged(oldIndex)
            adapter.notifyItemChanged(position)
        }
    }

    private fun initEvent(){
        findViewById<AppCompatImageView>(R.id.ml_button).setOnClickListener {
            // With no videos, the drawer stays closed.
            if(videoList.isEmpty()){
                return@setOnClickListener
            }
            findViewById<DrawerLayout>(R.id.mDrawerLayout)
                .openDrawer(findViewById<ConstraintLayout>(R.id.mDrawerRight))
        }
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_word_video
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }
}
