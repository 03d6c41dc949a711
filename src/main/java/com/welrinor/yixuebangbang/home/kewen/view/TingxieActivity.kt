/*
 * Runs a dictation session: it reads a JSON list of DuYing items from the intent and plays each
 * item's audio twice, with a 5-second gap before each reload, then shows a completion view. On the
 * first resume, startAudio runs after 500 ms; in the Normal state it hands off to replayAudio,
 * which calls setup to load the current item and then calls startAudio again to play it. The
 * completion listener set in startProgress calls nextAudio, which uses playCount and playIndex to
 * decide whether to repeat the item, advance to the next one or switch to Finish. Every assignment
 * to playerState refreshes the visible views through updateUI. onPause pauses playback, and
 * onBackPressed and onDestroy release the player.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.common.PlayerState
import com.welrinor.yixuebangbang.home.ketang.vm.TingxieViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.DuYing
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.setStatusTransparent
import java.text.DecimalFormat
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class TingxieActivity : LifecycleActivity<TingxieViewModel>() {

    companion object {
        const val TAG = "TingxieActivity"
        const val PLAYBACK_POSITION_REFRESH_INTERVAL_MS = 1000L
    }

    private lateinit var courseName: String

    private var mediaPlayer: MediaPlayer? = null
    private var mUserIsSeeking = false
    private var mExecutor: ScheduledExecutorService? = null
    private var mProgressBarPositionUpdateTask: Runnable? = null
    /**
     * Holds the items parsed in initView; playIndex indexes into this list.
     */
    private val tingXieList: MutableList<DuYing> = mutableListOf()

    /**
     * Only Loop is assigned in this class, so the completion listener always goes to nextAudio.
     */
    private var playerMode = PlayerMode.Loop
    /**
     * The observer runs on every assignment, even when the value does not change, so each state
     * change logs and refreshes the completion views.
     */
    private var playerState: PlayerState by Delegates.observable(PlayerState.Normal) { _, _, newValue ->
        LogUtils.i(TAG, newValue.toString())
        updateUI()
    }
    /**
     * Counts how many times startAudio has started the current item; nextAudio advances only once
     * this count reaches 2.
     */
    private var playCount = 0
    private var playIndex = 0

    enum class PlayerMode {
        Loop,
        SingleLoop,
        Random,
    }

    private var deletedIndexList = listOf<Int>()

    override fun getLayoutId() = R.layout.activity_tingxie

    override fun initView() {
        super.initView()
        // The !! throws if the courseName extra is absent, so callers must supply it.
        courseName = intent.getStringExtra("courseName")!!
        val listStr = intent.getStringExtra("tingXieListJson")
        val type = object : TypeToken<List<DuYing>>() {}.type
        // The tingXieListJson extra is expected to hold a JSON array that maps to DuYing objects.
        val list: List<DuYing> = Gson().fromJson(listStr, type)
        tingXieList.addAll(list)

        setStatusTransparent(this)

        initMediaPlayer()
        // Called directly because the observable delegate does not fire for its initial Normal
        // value.
        updateUI()

        initEvent()

        showSuccess()
    }

    fun updateUI() {
        // Finish shows the completion icon, text and quit button and hides the in-progress text;
        // every other state does the opposite.
        if (playerState == PlayerState.Finish) {
            findViewById<ImageView>(R.id.tingxieIngText).visibility = View.GONE;
            findViewById<ImageView>(R.id.tingxieCompleteIcon).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.tingxieCompleteText).visibility = View.VISIBLE;
            findViewById<Button>(R.id.quitTingxieButton).visibility = View.VISIBLE;
        } else {
            findViewById<ImageView>(R.id.tingxieIngText).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.tingxieCompleteIcon).visibility = View.GONE;
            findViewById<ImageView>(R.id.tingxieCompleteText).visibility = View.GONE;
            findViewById<Button>(R.id.quitTingxieButton).visibility = View.GONE;
        }
    }

    private fun initMediaPlayer() {
        mediaPlayer = MediaPlayer()
    }

    private fun initEvent() {
        findViewById<Button>(R.id.quitTingxieButton).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setup(url: String, name: String) {
        // With an empty URL the method returns early, leaving playerState unchanged.
        if (url.isEmpty()) return
        mediaPlayer?.run {
            if (playerState != PlayerState.Normal) {
                // reset returns the player to its idle state, where setDataSource is accepted
                // again after a previous item.
                reset()
            }
            LogUtils.i(TAG, url)
            try {
                setDataSource(url)
                // prepare is synchronous, so Prepare is set only after the audio can start.
                prepare()
                playerState = PlayerState.Prepare
            } catch (e: Exception) {
                LogUtils.e(TAG, e.toString())
                // A failed load leaves the player idle with nothing loaded (Normal), then goes
                // straight to nextAudio, which schedules the next load.
                reset()
                playerState = PlayerState.Normal
                nextAudio()
            }
        }
    }

    // 开始播放
    private fun startAudio() {
        mediaPlayer?.run {
            when (playerState) {
                PlayerState.Prepare,
                PlayerState.Pause,
                PlayerState.Complete,
                -> {
                    // From Complete, start plays the loaded audio again from the beginning.
                    start()
                    startProgress()
                    updatePlayPause()
                    playerState = PlayerState.Playing
                    // 播放次数加1
                    playCount++
                }
                // Normal means nothing is loaded, so the current item is loaded first and then
                // started.
                PlayerState.Normal -> {
                    // 重新播放
                    replayAudio()
                }
                PlayerState.Finish -> {}
                else -> {
                }
            }
        }
    }

    // 暂停
    private fun pauseAudio() {
        mediaPlayer?.run {
            when (playerState) {
                PlayerState.Playing,
                PlayerState.Prepare,
                PlayerState.Complete,
                -> {
                    pause()
                    updatePlayPause()
                    // A later startAudio from Pause calls start, which resumes where playback
                    // stopped.
                    playerState = PlayerState.Pause
                }
                PlayerState.Finish -> {
                }
                else -> {
                }
            }
        }
    }

    // 重置
    private fun resetAudio() {
        mediaPlayer?.run {
            when (playerState) {
                PlayerState.Normal -> {
                }
                else -> {
                    reset()
                    updatePlayPause()
                    stopUpdatingCallbackWithPosition(true)
                    playerState = PlayerState.Normal
                }
            }
        }
    }


    // 上一首
    private fun prevAudio() {
        if (tingXieList.size == 0) return
        if (tingXieList.size > 1) {
            // Wraps backwards: from index 0 in a list of 3 items, playIndex becomes 2.
            playIndex--
            if (playIndex < 0) {
                playIndex = tingXieList.size - 1
            }
        } else {
            playIndex = 0
        }
        getCurrentPlayItem()?.let {
            setup(it.duyin_url, it.shengci ?: "")
            // An item that did not load leaves Normal, where startAudio would load it again.
            if (playerState != PlayerState.Normal) startAudio()
        }
    }

    /**
     * Reloads the current item without changing playIndex or playCount.
     */
    private fun replayAudio() {
        getCurrentPlayItem()?.let {
            setup(it.duyin_url, it.shengci ?: "")
            if (playerState != PlayerState.Normal) startAudio()
        }
    }

    // 下一首
    private fun nextAudio() {
        if (tingXieList.size == 0) return
        if (tingXieList.size >= 1) {
            // Example with 2 items: item 0 plays (count 1) and completes; count is not 2, so item
            // 0 is reloaded and plays again (count 2). The next completion moves playIndex to 1
            // and resets the count; after item 1 plays twice, playIndex becomes 2, which is past
            // the end.
            when (playCount) {
                // 两遍播完再下一个
                2 -> {
                    playIndex++
                    playCount = 0
                }
                else -> {
                }
            }
            if (playIndex >= tingXieList.size) {
                // Past the last item the index goes back to 0 and the state becomes Finish, where
                // startAudio does nothing and updateUI shows the quit button.
                playIndex = 0
                playerState = PlayerState.Finish
                return
            }
        }
        // Waits 5 seconds before loading and playing the next round.
        Handler().postDelayed({
            getCurrentPlayItem()?.let {
                setup(it.duyin_url, it.shengci ?: "")
                if (playerState != PlayerState.Normal) startAudio()
            }
        }, 5000)
    }

    // 获取正在播放项
    private fun getCurrentPlayItem(): DuYing? {
        return if (tingXieList.isEmpty()) {
            null
        } else {
            // Indices listed in deletedIndexList are skipped before playIndex is applied;
            // getOrNull returns null when playIndex is out of range.
            tingXieList.filterIndexed { index, _ ->
                !deletedIndexList.contains(index)
            }.getOrNull(playIndex)
        }
    }

    // 开始播放，并同时监听播放进度
    private fun startProgress() {
        mediaPlayer?.run {
            // Replaces the completion listener on every start; the listener stops the position
            // polling before moving on.
            setOnCompletionListener {
                stopUpdatingCallbackWithPosition(true)
                updatePlayPause()
                // 播放完成
                playerState = PlayerState.Complete
                // 开始下一首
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

    /**
     * Each call adds another repeating task, so polling must be stopped before it is started
     * again.
     */
    private fun startUpdatingCallbackWithPosition() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        if (mProgressBarPositionUpdateTask == null) {
            mProgressBarPositionUpdateTask = Runnable { updateProgressCallbackTask() }
        }
        mExecutor!!.scheduleAtFixedRate(
            mProgressBarPositionUpdateTask!!,
            0,
            PLAYBACK_POSITION_REFRESH_INTERVAL_MS,
            TimeUnit.MILLISECONDS
        )
    }

    private fun stopUpdatingCallbackWithPosition(resetUIPlaybackPosition: Boolean) {
        if (mExecutor != null) {
            mExecutor?.shutdownNow()
            // A shut-down executor rejects new tasks, so clearing both fields makes the next start
            // create fresh ones.
            mExecutor = null
            mProgressBarPositionUpdateTask = null
        }
    }

    /**
     * Runs on the executor thread once a second and only logs the position while audio is playing.
     */
    private fun updateProgressCallbackTask() {
        mediaPlayer?.run {
            if (isPlaying && !mUserIsSeeking) {
                val currentPosition = getCurrentPosition()
                LogUtils.i(TAG, currentPosition.toString())
            }
        }
    }

    // 分秒格式化
    private fun calculateTime(time: Int): String {
        // Takes a count of seconds; for example, 125 gives minute 2 and second 5, formatted as
        // "02:05".
        val minute = time / 60
        val second = time % 60
        val format = DecimalFormat("00")
        return format.format(minute) + ":" + format.format(second)
    }

    private fun updatePlayPause() {
    }

    override fun dataObserver() {

    }

    override fun initData() {

    }

    override fun getLoadContentLayoutId(): Int = android.R.id.content

    override fun onBackPressed() {
        // Setting the field to null keeps the release in onDestroy from running on a player that
        // was already released.
        mediaPlayer?.release()
        mediaPlayer = null
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopUpdatingCallbackWithPosition(false)
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onPause() {
        super.onPause()
        pauseAudio()
    }

    override fun onResume() {
        super.onResume()
        // Delayed by 500 ms; on the first resume the state is Normal, so startAudio loads and
        // plays the item at playIndex.
        Handler().postDelayed({
            startAudio()
        }, 500)
    }
}
