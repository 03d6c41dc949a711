package com.welrinor.yixuebangbang.common

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Turns the scrolling of a RecyclerView paged by [snapHelper] into page changes: when the list
 * comes to rest on a page other than the last one reported, onPageSelected gets its position.
 */
class RecyclerViewPageChangeListenerHelper(
    private val snapHelper: SnapHelper,
    private val onPageChangeListener: OnPageChangeListener?
) : RecyclerView.OnScrollListener() {

    private var oldPosition = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        onPageChangeListener?.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        onPageChangeListener?.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != oldPosition) {
            oldPosition = position
            onPageChangeListener?.onPageSelected(position)
        }
    }

    interface OnPageChangeListener {
        fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int)
        fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)
        fun onPageSelected(position: Int)
    }
}
