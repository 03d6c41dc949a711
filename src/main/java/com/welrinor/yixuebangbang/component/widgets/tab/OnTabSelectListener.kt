package com.welrinor.yixuebangbang.component.widgets.tab

/**
 * Picking a different tab and tapping the current tab again arrive as separate callbacks.
 */
interface OnTabSelectListener {
    /**
     * 切换Tab
     *
     * @param position 当前位置
     */
    fun onTabSelect(position: Int)

    /**
     * 再次点击Tab
     *
     * @param position 当前位置
     */
    fun onTabReselect(position: Int)
}
