/*
 * Plays a practice video for each word in a list passed in through the intent, beside a vertical
 * list of video entries, with the player kept in landscape. initData decodes the words, hands them
 * to PracticeViewModel and highlights the entry for the chosen word. List taps and the
 * previous/next buttons each clear one entry's isSelected flag, set another's, refresh both rows
 * and call selectVideoAt. The view model publishes videoList, which replaces the adapter contents,
 * and playingVideo, which switches or starts the JzvdCustom player. Word i always sits at list
 * position i + 1, so selectedWordIndex and list positions differ by one everywhere.
 */
package com.welrinor.yixuebangbang.home.ykyl.view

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
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.JzvdCustom
import com.welrinor.yixuebangbang.data.model.PracticeVideo
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.word.data.PinYingInfo
import com.welrinor.yixuebangbang.home.word.data.WordVideoSection
import com.welrinor.yixuebangbang.home.ykyl.vm.PracticeViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast

class PracticeActivity : LifecycleActivity<PracticeViewModel>() {

    /**
     * Read once when the activity is created; convert parses its first character as a grade
     * number.
     */
    private var selectedGrade: String = UserContext.instance.selectedGrade

    companion object {
        /**
         * Tag for the item-click log line.
         */
        const val TAG = "WordVideoActivity"
    }

    /**
     * Assigned only in initData from the "wordListJson" extra; updateWordIndex and the next button
     * read its size.
     */
    private lateinit var wordList: List<Word>
    /**
     * Filled from the wordInfoData observer; pinYinInfo below is filled the same way from
     * pinYinInfoData.
     */
    private var wordInfo: WordInfo? = null
    private var pinYinInfo: PinYingInfo? = null

    /**
     * Rebuilt for every non-null playingVideo value, using that video's URL and an empty title.
     */
    private var mJzDataSource: JZDataSource? = null
    private var loadingPopup: LoadingPopupView? = null

    /**
     * Zero-based index into wordList; its list entry is at selectedWordIndex + 1.
     */
    private var selectedWordIndex: Int = 0

    override fun onBackPressed() {
        // When the player reports that it handled the press, the activity stays open; otherwise it
        // finishes.
        if (Jzvd.backPress()) {
            return
        }

        finish()
    }

    override fun onPause() {
        super.onPause()

        val jzVideo = findViewById<JzvdCustom>(R.id.video_player)
        // Pauses both the player state and the media interface, and only while playing; onResume
        // does not restart playback.
        if (jzVideo.state == Jzvd.STATE_PLAYING) {
            jzVideo.onStatePause()
            jzVideo.mediaInterface.pause()
        }
    }

    override fun onResume() {
        super.onResume()

        // 设置为视频横屏
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Setting the normal orientation to landscape as well keeps the player landscape outside
        // fullscreen.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onDestroy() {
        super.onDestroy()
        // 恢复为竖屏
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // 释放所有主动分配的视频资源
        Jzvd.releaseAllVideos()
    }

    override fun initView() {
        super.initView()
        hideStatusBar()

        initRecyclerView()
        initEvent()
    }

    override fun initData() {
        super.initData()
        intent.getStringExtra("wordListJson")?.let {
            // The TypeToken keeps the generic type, so Gson builds Word objects instead of plain
            // maps.
            val type = object : TypeToken<List<Word>>() {}.type
            wordList = Gson().fromJson(it, type)
        }
        // Defaults to the first word when the extra is absent.
        selectedWordIndex = intent.getIntExtra("wordSelectedIndex", 0)
        showSuccess()

        // The words go to the view model before wordVideoSectionList is indexed below.
        setupVideoList()
        updateWordIndex()

        // Example: wordSelectedIndex 3 selects and plays list position 4.
        val position = selectedWordIndex + 1
        mViewModel.wordVideoSectionList[position].isSelected = true
        adapter.setData(position, mViewModel.wordVideoSectionList[position])
        adapter.notifyItemChanged(position)
        mViewModel.selectVideoAt(position)
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.ryc_video)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = adapter

        LinearOffsetsItemDecoration(RecyclerView.VERTICAL).apply {
            setItemOffsets(dp(7.5F))
            recyclerView.addItemDecoration(this)
        }

        adapter.setOnItemClickListener { adapterView, _, position ->
            Log.i(TAG, "initRecyclerView: $position")

            @Suppress("UNCHECKED_CAST")
            val wordVideoAdapter =
                adapterView as BaseSectionQuickAdapter<WordVideoSection, BaseViewHolder>

            val lastIndex = mViewModel.selectedIndex
            // A negative result means the position was refused; returning here leaves the old
            // highlight in place.
            if (mViewModel.selectVideoAt(position) < 0) {
                return@setOnItemClickListener
            }
            // lastIndex was read before selectVideoAt, so this clears the row that was highlighted
            // before the tap.
            mViewModel.wordVideoSectionList[lastIndex].isSelected = false
            mViewModel.wordVideoSectionList[position].isSelected = true

            wordVideoAdapter.setData(
                lastIndex, mViewModel.wordVideoSectionList[lastIndex]
            )
            wordVideoAdapter.setData(
                position, mViewModel.wordVideoSectionList[position]
            )
            adapterView.notifyItemChanged(lastIndex)
            adapterView.notifyItemChanged(position)

            // Converts back to a word index; tapping position 5 gives word index 4.
            selectedWordIndex = position - 1

            updateWordIndex()
        }
    }

    private fun hideStatusBar() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
        supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun initEvent() {
        val backButton = findViewById<ConstraintLayout>(R.id.backButton)
        backButton.setOnClickListener {
            onBackPressed()
        }

        val preButton = findViewById<AppCompatImageView>(R.id.pre_button)
        preButton.setOnClickListener {
            // Does nothing on the first word.
            if (selectedWordIndex - 1 < 0) {
                return@setOnClickListener
            }
            selectedWordIndex -= 1
            updateWordIndex()

            // Example: going from word 3 to word 2 sets selectedWordIndex to 2, clears row 4 and
            // highlights row 3.
            val headLastIndex = selectedWordIndex + 2
            val headIndex = selectedWordIndex + 1
            mViewModel.wordVideoSectionList[headLastIndex].isSelected = false
            mViewModel.wordVideoSectionList[headIndex].isSelected = true

            adapter.setData(
                headLastIndex, mViewModel.wordVideoSectionList[headLastIndex]
            )
            adapter.setData(
                headIndex, mViewModel.wordVideoSectionList[headIndex]
            )
            adapter.notifyItemChanged(headLastIndex)
            adapter.notifyItemChanged(headIndex)
            mViewModel.selectVideoAt(headIndex)
        }

        val nextButton = findViewById<AppCompatImageView>(R.id.next_button)
        nextButton.setOnClickListener {
            // Does nothing on the last word.
            if (selectedWordIndex + 1 >= wordList.size) {
                return@setOnClickListener
            }
            // Captured before the increment, so this is the old row; going from word 2 to word 3
            // clears row 3 and highlights row 4.
            val headLastIndex = selectedWordIndex + 1
            selectedWordIndex += 1
            updateWordIndex()

            val headIndex = selectedWordIndex + 1
            mViewModel.wordVideoSectionList[headLastIndex].isSelected = false
            mViewModel.wordVideoSectionList[headIndex].isSelected = true

            adapter.setData(
                headLastIndex, mViewModel.wordVideoSectionList[headLastIndex]
            )
            adapter.setData(
                headIndex, mViewModel.wordVideoSectionList[headIndex]
            )
            adapter.notifyItemChanged(headLastIndex)
            adapter.notifyItemChanged(headIndex)
            mViewModel.selectVideoAt(headIndex)
        }
    }

    override fun dataObserver() {
        mViewModel.videoList.observe(this) {
            // The list is copied into a mutable one because setNewInstance takes a MutableList.
            adapter.setNewInstance(it.toMutableList())
        }

        mViewModel.playingVideo.observe(this) {
            // A null video stops and releases every player.
            if (it == null) {
                Jzvd.releaseAllVideos()
                return@observe
            }

            mJzDataSource = JZDataSource(it.url, "")
            val jzVideo = findViewById<JzvdCustom>(R.id.video_player)
            // If a player is already active, changeUrl swaps the source and starts at 0 ms;
            // otherwise the view is set up and started fresh.
            if (Jzvd.CURRENT_JZVD != null) {
                jzVideo.changeUrl(mJzDataSource, 0L)
            } else {
                jzVideo.setUp(
                    mJzDataSource, Jzvd.SCREEN_NORMAL
                )
                jzVideo.startVideo()
            }
        }

        mViewModel.requestLoadData.observe(this) {
            hideLoadingDialog()
            // The loading dialog is hidden whatever the outcome; only failures show the message.
            if (it.code != StateType.SUCCESS) {
                toast(msg = it.msg)
            }
        }

        mViewModel.wordInfoData.observe(this) {
            wordInfo = it.sz_info
            hideLoadingDialog()

            // Passes the received word info to the view model.
            mViewModel.setupWordInfo(it.sz_info)
        }

        mViewModel.pinYinInfoData.observe(this) {
            pinYinInfo = it.py_info
            hideLoadingDialog()

            // The view model is only given pinyin info when the field is non-null.
            pinYinInfo?.let { py ->
                mViewModel.setupPinYinInfo(py)
            }
        }
    }

    private fun setupVideoList() {
        mViewModel.setupWordList(wordList)
    }

    /**
     * The first layout is for section headers and the second is for video items.
     */
    private val adapter =
        object : BaseSectionQuickAdapter<WordVideoSection, BaseViewHolder>(
            R.layout.item_video_section,
            R.layout.item_practice_video
        ) {
            override fun convert(holder: BaseViewHolder, item: WordVideoSection) {
                // The type check lets practiceVideo be used as a PracticeVideo without a cast.
                if (item.`object` is PracticeVideo) {
                    val practiceVideo = item.`object`
                    // The highlight shows only on the entry whose isSelected flag is set by the
                    // selection code above.
                    holder.setVisible(R.id.video_highlight, item.isSelected)
                    holder.setImageResource(R.id.video_type, R.drawable.button_yb)

                    // 一、二年级与三年级及以上使用不同的封面
                    if (selectedGrade.substring(0, 1).toInt() <= 2) {
                        holder.setImageResource(R.id.img_video_snapshot, R.drawable.bg_practice_12)
                    } else {
                        holder.setImageResource(R.id.img_video_snapshot, R.drawable.bg_practice_36)
                    }

                    holder.setText(R.id.word_text, practiceVideo.name)
                }
            }

            override fun convertHeader(helper: BaseViewHolder, item: WordVideoSection) {
                // Headers carry their title as a String; any other object leaves the title
                // unchanged.
                if (item.`object` is String) {
                    helper.setText(R.id.section_title, item.`object`)
                }
            }

        }

    private fun updateWordIndex() {
        // Shown as a one-based position; word index 0 of 10 words reads "1/10".
        findViewById<TextView>(R.id.word_index).text = "${selectedWordIndex + 1}/${wordList.size}"
    }

    private fun showLoadingDialog() {
        // Skips creating a second popup while one is already showing.
        if (loadingPopup != null && loadingPopup!!.isShow) {
            return
        }

        // A new popup is built on every call that gets past the check.
        loadingPopup = XPopup.Builder(this).asLoading("加载中")
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        // The safe call makes this a no-op if no popup was ever created.
        loadingPopup?.dismiss()
    }

    /**
     * Returns the window's content root view id to the base class.
     */
    override fun getLoadContentLayoutId() = android.R.id.content

    override fun getLayoutId() = R.layout.activity_practice
}
