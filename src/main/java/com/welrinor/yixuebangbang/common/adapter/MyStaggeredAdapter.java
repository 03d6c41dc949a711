/*
 * Concrete staggered adapter that shows each model as one image whose height comes from the model.
 * addViewHolder inflates item_home_stagger for every view type. bindView sets the image view's
 * height to getHeight() and its drawable to localResource(), and leaves the width to the layout.
 */
package com.welrinor.yixuebangbang.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrinor.yixuebangbang.R;
import com.welrinor.yixuebangbang.component.widgets.staggered.StaggeredAdapter;
import com.welrinor.yixuebangbang.component.widgets.staggered.StaggeredModel;

public class MyStaggeredAdapter<T extends StaggeredModel> extends StaggeredAdapter<T> {

    private LayoutInflater mLayoutInflater;

    public MyStaggeredAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_home_stagger, parent, false);
        return new StaggeredViewHolder(v);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, int position) {
        StaggeredViewHolder viewHolder = (StaggeredViewHolder) holder;
        // Changing the existing params and setting them again makes the view lay out at this
        // item's height, which gives the grid its uneven rows.
        ViewGroup.LayoutParams params = viewHolder.iv.getLayoutParams();
        params.height = datas.get(position).getHeight();
        viewHolder.iv.setLayoutParams(params);
        viewHolder.iv.setImageResource(datas.get(position).localResource());
    }

    /**
     * Looks up the img view once per inflated item, so later binds reuse it.
     */
    public static class StaggeredViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv;

        public StaggeredViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
