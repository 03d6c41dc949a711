/*
 * Shows a help screen whose video playback goes through the static Jzvd player API. Back presses
 * are offered to the player first, and pausing the screen stops every video. The status bar gets
 * dark icons over a transparent background, and there is no view-model data to observe.
 */
package com.welrinor.yixuebangbang.home.XieZi.view

import androidx.appcompat.widget.AppCompatImageView
import cn.jzvd.Jzvd
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.XieZi.vm.AIWriteViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import com.welrinor.yixuebangbang.utils.setStatusTransparent

class AIWriteHelpActivity: LifecycleActivity<AIWriteViewModel>() {

    companion object {
        const val TAG = "AIWriteHelpActivity"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_write_help
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    override fun dataObserver() {
    }

    override fun onBackPressed() {
        // Jzvd.backPress() returns true when the player itself handled the press, for example by
        // leaving full screen, so the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here keeps video from playing on after the screen goes to the background.
        Jzvd.releaseAllVideos()
    }


    override fun initView() {
        super.initView()

        setDarkStatusIcon(true)
        setStatusTransparent()

        initEvent()
    }

    override fun initData() {
        super.initData()

        showSuccess()
    }

    private fun initEvent() {
        findViewById<AppCompatImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
    }
}
