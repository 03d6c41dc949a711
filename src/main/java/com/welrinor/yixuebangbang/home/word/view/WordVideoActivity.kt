/*
 * Shows a full-screen landscape video player for one word out of a list passed in the intent, with
 * a sectioned video list beside it and buttons to step between words. initData reads the word
 * list, the starting word and section indexes and an optional WordInfo from JSON extras, then
 * hands the word to the view model. dataObserver reacts to the view model's LiveData by refilling
 * the adapter, switching the player's source and dismissing the loading popup. The previous and
 * next buttons change selectedWordIndex and request word details, whose reply arrives through
 * wordInfoData and rebuilds the list.
 */
package com.welrinor.yixuebangbang.home.word.view

import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.JzvdCustom
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.word.adapter.WordVideoAdapter
import com.welrinor.yixuebangbang.home.word.vm.WordVideoViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast

class WordVideoActivity : LifecycleActivity<WordVideoViewModel>() {
    /**
     * Built from a section-header layout and an item layout; lazy, so it is created on first use
     * in initRecyclerView.
     */
    private val adapter: WordVideoAdapter by lazy { WordVideoAdapter(R.layout.item_video_section, R.layout.item_word_video) }
    private var loadingPopup: LoadingPopupView? = null
    companion object {
        const val TAG: String = "WordVideoActivity"
    }

    private var mJzDataSource: JZDataSource? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_word_video
    }

    /**
     * Jzvd.backPress() returns true when the player consumed the press, for example by leaving
     * fullscreen; only otherwise does the activity finish.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        finish()
    }

    override fun onPause() {
        super.onPause()

        val jzvd = findViewById<JzvdCustom>(R.id.video_player)

        // Pauses both the player's UI state and the underlying media, and only while playing;
        // onResume does not restart playback.
        if (jzvd.state == Jzvd.STATE_PLAYING) {
            jzvd.onStatePause()
            jzvd.mediaInterface.pause();
        }
    }

    override fun onResume() {
        super.onResume()
        //将屏幕方向设置为横屏
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Both orientations are landscape, so leaving fullscreen does not rotate the screen back
        // to portrait.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onDestroy() {
        super.onDestroy()
        // These orientation fields are static and shared by every Jzvd in the process, so normal
        // orientation is set back to portrait when this screen goes away.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Jzvd.releaseAllVideos()
    }

    override fun initView() {
        super.initView()

        hideStatusBar()
        initRecyclerView()
        initEvent()
    }

    /**
     * Assigned only from the wordListJson extra, so callers must supply it before initData indexes
     * into it.
     */
    private lateinit var wordList: List<Word>
    /**
     * Zero-based position in wordList; sectionIndex is the section chosen again each time the
     * video list is rebuilt.
     */
    private var selectedWordIndex = 0
    private var sectionIndex = 0
    private var wordInfo: WordInfo? = null

    override fun initData() {
        super.initData()

        val wordListJson = intent.getStringExtra("wordListJson")
        if (wordListJson != null) {
            wordList = Gson().fromJson<List<Word>>(wordListJson, object : TypeToken<List<Word>>(){}.type)
        }
        selectedWordIndex = intent.getIntExtra("wordSelectedIndex", 0)
        sectionIndex = intent.getIntExtra("sectionIndex", 0)

        val wordInfoString = intent.getStringExtra("wordInfo")
        wordInfo = Gson().fromJson<WordInfo>(wordInfoString, object : TypeToken<WordInfo>(){}.type)

        // selectedWordIndex must lie within wordList; for 3 words the valid range is 0 to 2.
        val word = wordList.get(selectedWordIndex)
        mViewModel.setupWord(word)

        super.showSuccess()
        setupVideoList()
        updateWordIndex()
    }

    override fun dataObserver() {

        mViewModel.videoList.observe(this) {
            adapter.setNewInstance(it.toMutableList())
        }

        // A null video stops every player; otherwise a data source with an empty title is built
        // from the video's URL.
        mViewModel.playingVideo.observe(this) {
            if (it == null) {
                Jzvd.releaseAllVideos()
                return@observe
            }
            val dataSource = JZDataSource(it.url, "")
            mJzDataSource = dataSource
            val player = findViewById<JzvdCustom>(R.id.video_player)
            // Once a player has started, CURRENT_JZVD is set, so later videos switch the URL from
            // position 0 instead of setting the player up again.
            if (Jzvd.CURRENT_JZVD != null) {
                // a player is already active: switch its source in place
                player.changeUrl(dataSource, 0);
            } else {
                player.setUp(dataSource, Jzvd.SCREEN_NORMAL)
                player.startVideo()
            }
        }

        // Every load result dismisses the popup; only non-success results also show their message.
        mViewModel.requestLoadData.observe(this) {
            hideLoadingDialog()
            if (it.code != StateType.SUCCESS) {
                toast(this, it.msg);
            }
        }

        // Each new word replaces wordInfo and rebuilds the list, reselecting the same sectionIndex
        // from the intent.
        mViewModel.wordInfoData.observe(this) {
            wordInfo = it.sz_info
            hideLoadingDialog()
            setupVideoList()
        }
    }

    private fun hideStatusBar() {
        val decorView: View = window.decorView
        // Sticky immersive mode hides the status and navigation bars and lets them slide back
        // briefly on a swipe.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        supportActionBar?.hide()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * The popup shown here is dismissed by either the requestLoadData or the wordInfoData
     * observer.
     */
    private fun loadWordInfo() {
        showLoadingDialog()
        val word = wordList[selectedWordIndex]
        mViewModel.setupWord(word)
        mViewModel.getWordDetail(word.shengzi)
    }

    private fun initEvent() {

        findViewById<ConstraintLayout>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatImageView>(R.id.pre_button).setOnClickListener {
            val index = selectedWordIndex - 1
            // At the first word the click does nothing.
            if (index < 0) return@setOnClickListener
            selectedWordIndex = index
            updateWordIndex()
            loadWordInfo()
        }
        findViewById<AppCompatImageView>(R.id.next_button).setOnClickListener {
            val index = selectedWordIndex + 1
            // With 5 words at index 4, the new index 5 is not below 5, so the click is ignored.
            if (index >= wordList.size) return@setOnClickListener
            selectedWordIndex = index
            updateWordIndex()
            loadWordInfo()
        }
    }

    /* set up the video list */
    private fun initRecyclerView() {
        val rv = findViewById<RecyclerView>(R.id.ryc_video)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        val decoration = LinearOffsetsItemDecoration(RecyclerView.VERTICAL)
        decoration.setItemOffsets(dp(7.5f))
        rv.addItemDecoration(decoration)
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            Log.i(TAG, "initRecyclerView: $position")

            val adapter = baseQuickAdapter as WordVideoAdapter

            // The old selection is read before selectVideoAt changes it; a negative result means
            // the click changes nothing.
            val previousIndex = mViewModel.selectedIndex
            if (mViewModel.selectVideoAt(position) < 0) return@setOnItemClickListener

            // wordVideoSectionList indexes match adapter positions, so the same index is used for
            // both.
            mViewModel.wordVideoSectionList[previousIndex].isSelected = false
            mViewModel.wordVideoSectionList[position].isSelected = true

            // Both the old and new rows are rebound and refreshed; when position equals
            // previousIndex the row is cleared and then set again, so it stays selected.
            adapter.setData(previousIndex, mViewModel.wordVideoSectionList.get(previousIndex))
            adapter.setData(position, mViewModel.wordVideoSectionList.get(position))
            adapter.notifyItemChanged(previousIndex)
            adapter.notifyItemChanged(position)
        }
    }

    private fun setupVideoList() {
        if (wordInfo == null) return
        mViewModel.setupWordInfo(wordInfo!!)
        val position = mViewModel.selectSection(sectionIndex)
        // A result of 0 or below leaves the flags and rows untouched, so only positions from 1
        // upward are marked here.
        if (position <= 0) return
        mViewModel.wordVideoSectionList[position].isSelected = true

        adapter.setData(position, mViewModel.wordVideoSectionList[position])
        adapter.notifyItemChanged(position)
    }

    private fun updateWordIndex() {
        // Shown one-based, for example index 2 of 10 gives "3/10".
        val indexText = (selectedWordIndex + 1).toString() + "/" + wordList.size
        findViewById<TextView>(R.id.word_index).text = indexText
    }

    private fun showLoadingDialog() {
        // Leaves an already visible popup in place instead of stacking a second one.
        if (loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this)
            .asLoading("加载中")
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        // Does nothing when no popup has been created.
        loadingPopup?.dismiss()
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }
}
