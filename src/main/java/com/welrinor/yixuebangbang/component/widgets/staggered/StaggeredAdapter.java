/*
 * Base RecyclerView adapter for StaggeredModel items that owns the list and leaves view creation
 * and binding to subclasses through addViewHolder and bindView. refresh swaps the list and redraws
 * everything, while loadMore appends and notifies only the new range.
 */
package com.welrinor.yixuebangbang.component.widgets.staggered;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class StaggeredAdapter<T extends StaggeredModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and mutable; the item count is its size.
     */
    public List<T> datas = new ArrayList<>();
    private Context context;

    public StaggeredAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return addViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public abstract RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType);

    public abstract void bindView(RecyclerView.ViewHolder holder, int position);

    //添加集合时使用，外部最好检测防止Null
    public void refresh(List<T> datas) {
        // Keeps the caller's list itself, not a copy, so later loadMore calls append into that
        // list and outside changes reach the adapter without any notify call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    //添加集合时使用，外部最好检测防止Null
    public void loadMore(List<T> datas) {
        // Example: with 10 items and 4 new ones, start is 10 and notifyItemRangeInserted(10, 4)
        // updates only positions 10 to 13.
        int start = this.datas.size();
        this.datas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }
}
