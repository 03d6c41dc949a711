package com.welrinor.yixuebangbang.component.widgets.tab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of segment buttons, one per title given to setTabData. The tapped segment becomes the
 * current one and is drawn filled; the first segment is current at the start.
 */
class SegmentTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var currentTab = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setTabData(titles: ArrayList<String>) {
        removeAllViews()
        titles.forEachIndexed { index, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener { selectTab(index) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        selectTab(if (currentTab < titles.size) currentTab else 0)
    }

    private fun selectTab(index: Int) {
        currentTab = index
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            // The current segment is filled blue with white text, the others white with blue text.
            tab.setBackgroundColor(if (i == index) SELECTED_COLOR else Color.WHITE)
            tab.setTextColor(if (i == index) Color.WHITE else SELECTED_COLOR)
        }
    }

    companion object {
        private val SELECTED_COLOR = Color.parseColor("#3F8FC7")
    }
}
