package com.welrinor.yixuebangbang.component.widgets.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.jzvd.JZDataSource
import cn.jzvd.JzvdStd

/**
 * The app's plain player: the title shows only in fullscreen, and after a video ends its last
 * frame stays in view instead of the poster.
 */
class JzvdCustom : JzvdStd {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun setUp(jzDataSource: JZDataSource?, screen: Int) {
        super.setUp(jzDataSource, screen)
        titleTextView.visibility = if (screen == SCREEN_FULLSCREEN) View.VISIBLE else View.GONE
    }

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        titleTextView.visibility = View.VISIBLE
    }

    override fun setScreenNormal() {
        super.setScreenNormal()
        titleTextView.visibility = View.GONE
    }

    override fun onCompletion() {
        super.onCompletion()
        posterImageView.visibility = View.GONE
    }
}
