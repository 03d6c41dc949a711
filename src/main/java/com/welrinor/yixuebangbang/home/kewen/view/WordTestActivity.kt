/*
 * Plays a course's dictation words one at a time, with play/pause, previous/next, a seek bar and a
 * popup for dropping words. The view model's course response fills tingXieList. getCurrentPlayItem
 * skips deleted indices and picks the entry at playIndex. setup loads that entry into the single
 * MediaPlayer, and startAudio starts it according to playerState. While audio runs, a one-thread
 * scheduled executor posts progress updates to the main thread every second, and a completion
 * listener moves on to the next entry. courseNum must be read in initView before initData requests
 * the course.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.media.MediaPlayer
import android.widget.SeekBar

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.common.PlayerState
import com.welrinor.yixuebangbang.component.widgets.popup.WordListBottomPopup
import com.welrinor.yixuebangbang.home.kewen.data.bean.DuYing
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils

import java.text.DecimalFormat
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_word_test.*

import org.jetbrains.anko.startActivity

/**
 * 背默听写页面
 */
class WordTestActivity : LifecycleActivity<KewenCourseViewModel>() {

    /**
     * The completion handler checks only for SingleLoop, which replays the entry; Loop and Random
     * both advance to the next entry.
     */
    enum class PlayerMode {
        Loop,
        SingleLoop,
        Random
    }

    companion object {
        /**
         * Time between progress updates, so the bar and time labels refresh once a second.
         */
        const val PLAYBACK_POSITION_REFRESH_INTERVAL_MS: Long = 1000
        const val TAG = "WordTestActivity"
    }

    // 数据
    private lateinit var courseNum: String
    private lateinit var courseName: String
    /**
     * A position in the list left after removing deleted entries, not an index into tingXieList.
     */
    var playIndex: Int = 0
    var tingXieList: List<DuYing> = mutableListOf()
    /**
     * Indices into tingXieList. The list only grows, by concatenation. Playback, the popup and the
     * answer screen all skip these entries.
     */
    var deletedIndexList: List<Int> = listOf()

    // 播放器
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True while the thumb is held, so the timed update does not move the bar under the user's
     * finger.
     */
    private var mUserIsSeeking = false
    private var playerMode: PlayerMode = PlayerMode.Loop
    /**
     * Tracked apart from MediaPlayer. startAudio, pauseAudio and resetAudio choose their action
     * from it.
     */
    private var playerState: PlayerState = PlayerState.Normal
    /**
     * The executor and task are created on demand and set to null when stopped, because an
     * executor that has been shut down cannot schedule again.
     */
    private var mExecutor: ScheduledExecutorService? = null
    private var mProgressBarPositionUpdateTask: Runnable? = null

    /**
     * Releases the player and finishes without calling super. The progress executor is stopped
     * later, in onDestroy.
     */
    override fun onBackPressed() {
        mediaPlayer?.release()
        mediaPlayer = null
        finish()
    }

    /**
     * Stops the progress task without touching the views, then frees the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopUpdatingCallbackWithPosition(false)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Playback follows visibility: it pauses here and resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        pauseAudio()
    }

    /**
     * On the first resume the state is Normal, so startAudio goes to replayAudio. That finds no
     * item until the course data has filled tingXieList.
     */
    override fun onResume() {
        super.onResume()
        startAudio()
    }

    override fun getLoadContentLayoutId(): Int = android.R.id.content

    override fun getLayoutId(): Int = R.layout.activity_word_test

    override fun initView() {
        super.initView()

        courseNum = intent.getStringExtra("courseNum")
        courseName = intent.getStringExtra("courseName")

        initMediaPlayer()
        initProgressBar()
        initEvent()
    }

    override fun initData() {
        // 加载课程信息
        mViewModel.getCourse(courseNum)
    }

    override fun dataObserver() {
        // Each response replaces the word list and plays the entry at playIndex. Earlier deletions
        // and playIndex are kept.
        mViewModel.kewenCourseData.observe(this, object : Observer<KewenCourseRsp> {
            override fun onChanged(t: KewenCourseRsp) {
                showSuccess()

                // 复制听写列表
                t.kc.tingxie_list?.let {
                    tingXieList = it.toMutableList()
                }

                // The poster is always the same local placeholder image.
                Glide.with(this@WordTestActivity).load(R.mipmap.audio_placeholder).into(posterImageView)

                // 播放当前词条
                getCurrentPlayItem()?.let {
                    setup(it.duyin_url, it.shengci ?: "")
                    startAudio()
                }
            }
        })
    }

    private fun initEvent() {
        startPauseView.setOnClickListener {
            // Decides from the player's own isPlaying flag rather than playerState.
            mediaPlayer?.let {
                if (it.isPlaying)
                    pauseAudio()
                else
                    startAudio()
            }
        }
        audioPrevView.setOnClickListener {
            prevAudio()
        }
        audioNextView.setOnClickListener {
            nextAudio()
        }
        renDuTestBtn.setOnClickListener {
            // With no course data yet, an empty list is serialized and passed as the extra.
            val rendu_list = mViewModel.kewenCourseData.value?.kc?.rendu_list ?: listOf()
            val renDuListJson = Gson().toJson(rendu_list)
            startActivity<RenduTestActivity>("renDuListJson" to renDuListJson)
        }
        wordListBtn.setOnClickListener {
            // 显示听写列表，可以删除某些单词
            resetAudio()
            // Entries with an empty word are left out of the popup and out of shown, but they stay
            // playable.
            val list: MutableList<String> = mutableListOf()
            // The tingXieList index of each word listed, in the list's order.
            val shown: MutableList<Int> = mutableListOf()
            tingXieList.forEachIndexed { index, item ->
                if (!deletedIndexList.contains(index)) {
                    if(!item.shengci.isNullOrEmpty()) {
                        list.add(item.shengci)
                        shown.add(index)
                    }
                }
            }
            val popup = WordListBottomPopup(this@WordTestActivity, list)
            XPopup.Builder(this@WordTestActivity)
                .moveUpToKeyboard(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss() {
                        // The popup records positions in its shrinking list; removing them in turn
                        // from shown gives the entries deleted, which add to the earlier deletions.
                        val deleted = popup.deletedIndexList.map { shown.removeAt(it) }
                        deletedIndexList = deletedIndexList + deleted
                        if (deleted.isNotEmpty()) {
                            playIndex = 0
                        }
                        startAudio()
                    }
                })
                .asCustom(popup)
                .show()
        }
        wordAnswerBtn.setOnClickListener {
            // The answer screen gets the same filtered list that playback uses.
            val tingxie_list = tingXieList.filterIndexed { index, _ -> !deletedIndexList.contains(index) }
            val tingXieListJson = Gson().toJson(tingxie_list)
            startActivity<WordAnswerActivity>("tingXieListJson" to tingXieListJson)
        }
    }

    private fun initMediaPlayer() {
        mediaPlayer = MediaPlayer()
    }

    private fun initProgressBar() {
        audioProgressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Both labels come from the player, not from the seek bar. While dragging, the
            // current-time label therefore shows the player's time. A duration of 125000 ms gives
            // 125 s, shown as "02:05".
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mediaPlayer?.let {
                    val duration = it.duration / 1000
                    val currentPos = it.currentPosition / 1000
                    currentDurationText.text = calculateTime(currentPos)
                    totalDurationText.text = calculateTime(duration)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 按下
                mUserIsSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // 恢复
                mUserIsSeeking = false
                mediaPlayer?.let {
                    // The bar runs in milliseconds, so its progress goes to seekTo without
                    // conversion.
                    it.seekTo(seekBar!!.progress)
                    currentDurationText.text = calculateTime(it.currentPosition / 1000)
                }
            }

        })
    }

    // 设置数据源
    private fun setup(url: String, name: String) {
        // An empty URL leaves the player, its state and the title as they were.
        if (url.isEmpty()) return
        mediaPlayer?.let {
            // setDataSource needs an idle player. Normal already means idle, so only other states
            // are reset first.
            if (playerState != PlayerState.Normal) {
                it.reset()
            }
            try {
                it.setDataSource(url)
                // prepare() is synchronous and runs on the calling thread until the source is
                // ready or fails.
                it.prepare()

                audioTitleText.text = name
                playerState = PlayerState.Prepare
            } catch (e: Exception) {
                // A source that cannot be loaded leaves the player idle, with nothing loaded.
                LogUtils.e(TAG, e.toString())
                it.reset()
                playerState = PlayerState.Normal
            }
        }
    }

    // 开始播放
    internal fun startAudio() {
        mediaPlayer?.let {
            // In Playing the call does nothing.
            when (playerState) {
                PlayerState.Prepare,
                PlayerState.Pause,
                PlayerState.Complete -> {
                    it.start()
                    startProgress()
                    // Runs after start(), so the button reads isPlaying as true and shows as
                    // pressed.
                    updatePlayPause()
                    // 状态
                    playerState = PlayerState.Playing
                }
                PlayerState.Normal -> {
                    // Nothing is loaded in Normal, so the current entry is loaded and started.
                    replayAudio()
                }
                else -> { }
            }
        }
    }

    // 暂停播放
    private fun pauseAudio() {
        mediaPlayer?.let {
            when (playerState) {
                PlayerState.Playing,
                PlayerState.Prepare,
                PlayerState.Complete -> {
                    // Pausing from Prepare or Complete also sets Pause, so the next startAudio
                    // resumes with start(). The progress task keeps running but skips updates
                    // while the player is not playing.
                    it.pause()
                    updatePlayPause()
                    // 状态
                    playerState = PlayerState.Pause
                }
                else -> {
                }
            }
        }
    }

    // 回归默认
    internal fun resetAudio() {
        mediaPlayer?.let {
            when (playerState) {
                PlayerState.Normal -> {
                }
                else -> {
                    // The progress task is stopped and the bar cleared while the player still
                    // holds its source, then reset() returns it to idle. The Normal state makes the
                    // next startAudio load the current item again.
                    stopUpdatingCallbackWithPosition(true)
                    it.reset()
                    updatePlayPause()
                    // 状态
                    playerState = PlayerState.Normal
                }
            }
        }
    }

    private fun prevAudio() {
        // Only the entries left after deletions are played.
        val size = tingXieList.size - deletedIndexList.size
        // When every entry is deleted, previous does nothing.
        if (size == 0) return

        // Wraps around. With 4 entries left, prev from 0 goes to 3.
        if (size > 1) {
            playIndex--
            if (playIndex < 0) {
                playIndex = size - 1
            }
        } else {
            // With one entry left, previous replays index 0.
            playIndex = 0
        }
        getCurrentPlayItem()?.let {
            setup(it.duyin_url, it.shengci ?: "")
            startAudio()
        }
    }

    private fun replayAudio() {
        getCurrentPlayItem()?.let {
            setup(it.duyin_url, it.shengci ?: "")
            // An item that did not load leaves Normal, where startAudio would load it again.
            if (playerState != PlayerState.Normal) startAudio()
        }
    }

    private fun nextAudio() {
        // Only the entries left after deletions are played.
        val size = tingXieList.size - deletedIndexList.size
        // When every entry is deleted, next does nothing.
        if (size == 0) return

        // Wraps around. With 4 entries left, next from 3 goes to 0.
        if (size > 1) {
            playIndex++
            if (playIndex >= size) {
                playIndex = 0
            }
        } else {
            // With one entry left, next replays index 0.
            playIndex = 0
        }
        getCurrentPlayItem()?.let {
            setup(it.duyin_url, it.shengci ?: "")
            startAudio()
        }
    }

    /**
     * The filter is rebuilt on each call. With 5 entries, deleted [1,3] and playIndex 2, the
     * filtered indices are [0,2,4], so entry 4 is returned.
     */
    private fun getCurrentPlayItem(): DuYing? {
        if (tingXieList.isEmpty()) return null

        val list = tingXieList.filterIndexed { index, _ -> !deletedIndexList.contains(index) }
        // An index past the filtered list gives null, and callers then skip playback.
        return list.getOrNull(playIndex)
    }

    private fun startProgress() {
        mediaPlayer?.let {
            // The listener is set again on each start, replacing the earlier one.
            it.setOnCompletionListener {
                // The bar and time are cleared before moving on, so the next entry starts from
                // 00:00.
                stopUpdatingCallbackWithPosition(true)
                updatePlayPause()
                // 状态
                playerState = PlayerState.Complete
                // 自动切歌、单曲循环
                when (playerMode) {
                    PlayerMode.SingleLoop -> {
                        replayAudio()
                    }
                    else -> {
                        nextAudio()
                    }
                }
            }

            startUpdatingCallbackWithPosition()
        }
    }

    private fun updatePlayPause() {
        mediaPlayer?.let {
            // The pressed look of the button shows that audio is playing.
            startPauseView.isPressed = it.isPlaying
        }
    }

    // 进度条
    private fun startUpdatingCallbackWithPosition() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        if (mProgressBarPositionUpdateTask == null) {
            // The executor's thread hands each update to the main thread, which owns the views.
            mProgressBarPositionUpdateTask = Runnable { runOnUiThread { this.updateProgressCallbackTask() } }
        }
        // Runs once at once, with delay 0, then every interval until the executor is shut down.
        mExecutor!!.scheduleAtFixedRate(
                mProgressBarPositionUpdateTask,
                0,
                PLAYBACK_POSITION_REFRESH_INTERVAL_MS,
                TimeUnit.MILLISECONDS
        )
    }

    private fun stopUpdatingCallbackWithPosition(resetUIPlaybackPosition: Boolean) {
        if (mExecutor != null) {
            // shutdownNow cancels the scheduled task. Both references are dropped so the next
            // start builds new ones.
            mExecutor!!.shutdownNow()
            mExecutor = null
            mProgressBarPositionUpdateTask = null
            // Only on completion and reset, where a new source follows. onDestroy passes false
            // because the views are going away.
            if (resetUIPlaybackPosition) {
                audioProgressBar.progress = 0
                currentDurationText.text = "00:00"
            }
        }
    }

    private fun updateProgressCallbackTask() {
        mediaPlayer?.let {
            // Skips the update while paused or while the user is dragging, so the bar stays where
            // the user left it.
            if (it.isPlaying && !mUserIsSeeking) {
                LogUtils.i(TAG, it.currentPosition.toString())
                // The bar runs in milliseconds, from 0 to the duration.
                audioProgressBar.max = it.duration
                audioProgressBar.progress = it.currentPosition
                val duration = it.duration / 1000
                val currentPos = it.currentPosition / 1000
                currentDurationText.text = calculateTime(currentPos)
                totalDurationText.text = calculateTime(duration)
            }
        }
    }

    // 秒数格式化为 mm:ss
    private fun calculateTime(time: Int): String {
        // The argument is in seconds. 125 gives 2 minutes and 5 seconds, formatted as "02:05".
        val minutes = time / 60
        val seconds = time % 60

        val df = DecimalFormat("00")
        return df.format(minutes) + ":" + df.format(seconds)
    }

}
