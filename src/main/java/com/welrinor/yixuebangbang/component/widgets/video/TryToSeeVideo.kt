/*
 * Wraps a JzvdStd player so unpaid viewers can watch only a free preview of mFreeSecond seconds.
 * While isNoPay is true, onProgress clamps playback at the limit, pauses it, shows the preview
 * overlay and disables the start button. tryToSee runs the same check on demand and resumes a
 * paused video when the viewer is under the limit or has paid. The title shows only in fullscreen.
 */
package com.welrinor.yixuebangbang.component.widgets.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.welrinor.yixuebangbang.R

class TryToSeeVideo : JzvdStd {
    var isNoPay: Boolean = false
    var mGotoVIP: Button? = null

    private var mTryToSeeLayout: ConstraintLayout? = null
    /**
     * Compared against whole seconds of playback position.
     */
    private var mFreeSecond: Long = (15).toLong() //默认免费15s

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context) {
        super.init(context)
        mTryToSeeLayout  = findViewById(R.id.tryToSeeLayout)
        mGotoVIP = findViewById(R.id.gotoBuyVIP)

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // After the video ends, the replay text restarts from zero by hiding itself, resetting
        // progress and seeking to the start.
        if (v?.id == R.id.replay_text) {
            if (state == Jzvd.STATE_AUTO_COMPLETE) {
                replayTextView.visibility = View.GONE
                resetProgressAndTime()
                mediaInterface.seekTo(0)
            }
        }
    }


    override fun setUp(jzDataSource: JZDataSource?, screen: Int) {
        super.setUp(jzDataSource, screen)
        titleTextView.visibility = View.GONE
    }

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        titleTextView.visibility = View.VISIBLE
    }

    override fun setScreenNormal() {
        super.setScreenNormal()
        titleTextView.visibility = View.GONE
    }

    override fun onProgress(progress: Int, position: Long, duration: Long) {
        super.onProgress(progress, position, duration)
        // Integer division truncates, so 15999 ms counts as 15 s and already reaches a 15 s limit.
        val second = position / 1000
        if (isNoPay && second>= mFreeSecond) {
                // progress percentage at the end of the free part
                val allowProgress = (mFreeSecond * 1000 * 100 / duration).toInt()
                // With a 15 s limit and a 60000 ms duration, the bar is pinned at
                // 15*1000*100/60000 = 25 percent.
                progressBar.progress = allowProgress
                seekToManulPosition = allowProgress
                mediaInterface.seekTo(mFreeSecond * 1000)
                mTryToSeeLayout?.visibility = View.VISIBLE
                startButton.isEnabled = false
                // A playing fullscreen player is returned to normal size before the overlay is
                // shown.
                if (state == Jzvd.STATE_PLAYING && screen == Jzvd.SCREEN_FULLSCREEN) {
                    backPress()
                }
                // The pause call is skipped when the player is already paused.
                if (state != Jzvd.STATE_PAUSE) {
                    mediaInterface.pause()
                    onStatePause()
                }
            }

    }

    override fun onCompletion() {
        super.onCompletion()
        posterImageView.visibility = View.GONE
    }

    override fun onSeekComplete() {
        super.onSeekComplete()
        posterImageView.visibility = View.GONE
    }

    /**
     * The new limit is applied on the next progress callback or tryToSee call.
     */
    fun setupFreeSecond(second: Long) {
        mFreeSecond = second
    }

    /**
     * Setter in the Java form the screens call. Lifting the limit also takes the overlay away.
     */
    @JvmName("changeNoPay")
    fun setNoPay(noPay: Boolean) {
        isNoPay = noPay
        // Passing true does not show the overlay right away; that waits for the next progress
        // callback or tryToSee call.
        if (!noPay) changeToNormal()
    }

    /**
     * This layout must provide tryToSeeLayout and gotoBuyVIP, or init leaves those fields null and
     * the overlay calls do nothing.
     */
    override fun getLayoutId(): Int = R.layout.try_to_see_video_layout

    fun changeToNormal() {
        mTryToSeeLayout?.visibility  = View.GONE
        startButton.isEnabled = true
    }

    fun tryToSee(){
        // check position to decide whether pause video

        if (this.mediaInterface == null) {
            // Without a media interface there is no position to check.
            return
        }
        // 当前视频位置
        val currentDuration = mediaInterface.getCurrentPosition()/1000
        // 判断是否已经购买
        if (isNoPay) {
            // If the position is under the limit, the overlay is hidden and a paused video
            // resumes.
            if (currentDuration >= mFreeSecond) {
                mTryToSeeLayout?.visibility = View.VISIBLE
                startButton.isEnabled = false
                if (state != Jzvd.STATE_PAUSE) {
                    mediaInterface.pause()
                    onStatePause()
                }
            } else {
                mTryToSeeLayout?.visibility = View.GONE
                startButton.isEnabled = true
                if (state == Jzvd.STATE_PAUSE) {
                    mediaInterface.start()
                    onStatePlaying()
                    updateStartImage()
                }
            }
        } else {
            mTryToSeeLayout?.visibility = View.GONE
            startButton.isEnabled = true
            if (state == Jzvd.STATE_PAUSE) {
                mediaInterface.start()
                onStatePlaying()
                updateStartImage()
            }
        }
    }
}
