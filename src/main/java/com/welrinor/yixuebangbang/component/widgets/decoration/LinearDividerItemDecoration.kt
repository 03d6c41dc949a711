/*
 * Gives every item, the last one included, a 1 px gap after it and paints the divider line into
 * that gap. getItemOffsets reserves the space. onDraw then fills it for each attached child,
 * spanning the list between its paddings.
 */
package com.welrinor.yixuebangbang.component.widgets.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welrinor.yixuebangbang.R

/**
 * A 1 px light-grey line after each item: under it in a vertical list, right of it in a
 * horizontal one (orientation as RecyclerView.VERTICAL / HORIZONTAL).
 */
class LinearDividerItemDecoration(context: Context, private val orientation: Int) :
    RecyclerView.ItemDecoration() {

    private val dividerSize = 1
    /**
     * The colour is read once from the context at construction.
     */
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.TextColorLightGray)
    }

    /**
     * Only the bottom edge (vertical) or the right edge (horizontal) is widened.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize)
        } else {
            outRect.set(0, 0, dividerSize, 0)
        }
    }

    /**
     * The divider is drawn beneath the items, at each child's edge plus its translation, so it
     * follows items during animations.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == RecyclerView.VERTICAL) {
                val top = child.bottom + child.translationY
                c.drawRect(parent.paddingLeft.toFloat(), top,
                    (parent.width - parent.paddingRight).toFloat(), top + dividerSize, paint)
            } else {
                val left = child.right + child.translationX
                c.drawRect(left, parent.paddingTop.toFloat(),
                    left + dividerSize, (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
