/*
 * Adds no members or overrides; it passes the given RecyclerView adapter unchanged to
 * HeaderAndFooterRecyclerViewAdapter's constructor.
 */
package com.welrinor.yixuebangbang.home.view

import androidx.recyclerview.widget.RecyclerView
import com.welrinor.yixuebangbang.common.adapter.HeaderAndFooterRecyclerViewAdapter

class HomeHeaderFooterAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
    HeaderAndFooterRecyclerViewAdapter(adapter)
