package com.welrinor.yixuebangbang.component.widgets.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps between the cells of a GridLayoutManager list: horizontalItemOffsets between columns and
 * verticalItemOffsets between rows, none at the outer edges. The gap across the span axis is shared
 * out so every cell keeps the same width. orientation is RecyclerView.VERTICAL (1) or HORIZONTAL (0).
 */
class GridOffsetsItemDecoration(private val orientation: Int) : RecyclerView.ItemDecoration() {
    private var horizontalItemOffsets = 0
    private var verticalItemOffsets = 0

    fun setHorizontalItemOffsets(offsets: Int) {
        horizontalItemOffsets = offsets
    }

    fun setVerticalItemOffsets(offsets: Int) {
        verticalItemOffsets = offsets
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = manager.spanCount
        val lookup = manager.spanSizeLookup
        val spanIndex = lookup.getSpanIndex(position, spanCount)
        val spanSize = lookup.getSpanSize(position)
        val vertical = orientation == RecyclerView.VERTICAL
        // Across the spans: cell c of n gets c*gap/n before it and gap-(c+1)*gap/n after it.
        val cross = if (vertical) horizontalItemOffsets else verticalItemOffsets
        val start = spanIndex * cross / spanCount
        val end = cross - (spanIndex + spanSize) * cross / spanCount
        // Along the list: every row but the first keeps the gap before it.
        val main = if (lookup.getSpanGroupIndex(position, spanCount) > 0) {
            if (vertical) verticalItemOffsets else horizontalItemOffsets
        } else 0
        if (vertical) outRect.set(start, main, end, 0) else outRect.set(main, start, 0, end)
    }
}
