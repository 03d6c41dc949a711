/*
 * Wraps another adapter so extra header rows come before its items and footer rows come after
 * them. Positions run headers first, then the wrapped items, then footers: with 2 headers, 5 inner
 * items and 1 footer, rows 0–1 are headers, rows 2–6 are inner items 0–4, and row 7 is the footer.
 * Header and footer rows get their own view types, built from their index. These types map back to
 * the stored View when a holder is created. The observer registered in init keeps the wrapped
 * adapter's change notifications in step with this position layout.
 */
package com.welrinor.yixuebangbang.common.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps [innerAdapter] and shows the added header views before its items and the footer views
 * after them. Changes of the wrapped adapter are passed on, shifted past the headers.
 */
open class HeaderAndFooterRecyclerViewAdapter(
    private val innerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order in each list is the on-screen order, and a view's index is part of its view type.
     */
    private val headerViews = ArrayList<View>()
    private val footerViews = ArrayList<View>()

    /**
     * Each inner change is re-announced at its shifted position: inner position 3 with 2 headers
     * is announced as 5.
     */
    init {
        innerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart + headerViews.size, itemCount)

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart + headerViews.size, itemCount)

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart + headerViews.size, itemCount)

            // A move is reported as a full refresh instead of a shifted move.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        })
    }

    fun getHeaderViewsCount(): Int = headerViews.size

    fun getFooterViewsCount(): Int = footerViews.size

    /**
     * The first header view, null when there is none; getFooterView likewise.
     */
    fun getHeaderView(): View? = headerViews.firstOrNull()

    fun getFooterView(): View? = footerViews.firstOrNull()

    fun addHeaderView(header: View) {
        headerViews.add(header)
        // After adding, the new header is the last header row, at index size - 1.
        notifyItemInserted(headerViews.size - 1)
    }

    fun addFooterView(footer: View) {
        footerViews.add(footer)
        // itemCount already includes the new footer, so itemCount - 1 is its row.
        notifyItemInserted(itemCount - 1)
    }

    fun removeHeaderView(header: View?) {
        val index = headerViews.indexOf(header)
        if (index < 0) return
        headerViews.removeAt(index)
        notifyItemRemoved(index)
    }

    fun removeFooterView(footer: View?) {
        val index = footerViews.indexOf(footer)
        if (index < 0) return
        footerViews.removeAt(index)
        // The removed footer's row is computed after removal; header and inner counts are
        // unchanged, so this is still its old row.
        notifyItemRemoved(headerViews.size + innerAdapter.itemCount + index)
    }

    override fun getItemCount(): Int = headerViews.size + innerAdapter.itemCount + footerViews.size

    /**
     * With 2 headers and 5 inner items, position 7 gives TYPE_FOOTER + 7 - 2 - 5, which is
     * TYPE_FOOTER + 0.
     */
    override fun getItemViewType(position: Int): Int {
        val innerCount = innerAdapter.itemCount
        return when {
            position < headerViews.size -> TYPE_HEADER + position
            position < headerViews.size + innerCount -> innerAdapter.getItemViewType(position - headerViews.size)
            else -> TYPE_FOOTER + position - headerViews.size - innerCount
        }
    }

    /**
     * The ranges follow the current list sizes, so a header type maps back to headerViews[type -
     * TYPE_HEADER]. The holder wraps that same View object.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
        viewType in TYPE_HEADER until TYPE_HEADER + headerViews.size -> object :
            RecyclerView.ViewHolder(headerViews[viewType - TYPE_HEADER]) {}
        viewType in TYPE_FOOTER until TYPE_FOOTER + footerViews.size -> object :
            RecyclerView.ViewHolder(footerViews[viewType - TYPE_FOOTER]) {}
        else -> innerAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val innerPosition = position - headerViews.size
        // Header and footer rows fall outside this range and are not bound, because their views
        // are shown as they were added.
        if (innerPosition >= 0 && innerPosition < innerAdapter.itemCount) {
            innerAdapter.onBindViewHolder(holder, innerPosition)
        }
    }

    companion object {
        /**
         * View types of the header and footer rows, far below the wrapped adapter's own.
         */
        private const val TYPE_HEADER = Int.MIN_VALUE
        private const val TYPE_FOOTER = Int.MIN_VALUE / 2
    }
}
