/*
 * Static helpers that manage one header and one footer on a RecyclerView and convert positions
 * around the header. Each helper acts only when the current adapter is a
 * HeaderAndFooterRecyclerViewAdapter. With any other adapter or none, the setters and removers do
 * nothing and the position helpers return the holder's raw position. The position helpers subtract
 * the header count, so callers get an index into their own data instead of into the wrapped list.
 */
package com.welrinor.yixuebangbang.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrinor.yixuebangbang.common.adapter.HeaderAndFooterRecyclerViewAdapter;

public class RecyclerViewUtils {
    /**
     * 为RecyclerView设置HeaderView
     * @param recyclerView
     * @param header
     */
    public static void setHeaderView(RecyclerView recyclerView, View header){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter){
            HeaderAndFooterRecyclerViewAdapter delegeteAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if(delegeteAdapter.getHeaderViewsCount() == 0){
                delegeteAdapter.addHeaderView(header);
            }
        }
    }

    /**
     * 为RecyclerView设置FooterView
     * @param recyclerView
     * @param footer
     */
    public static void setFooterView(RecyclerView recyclerView, View footer){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter){
            HeaderAndFooterRecyclerViewAdapter delegeteAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if(delegeteAdapter.getFooterViewsCount() == 0){
                delegeteAdapter.addFooterView(footer);
            }
        }
    }

    /**
     * 为RecyclerView移除FooterView
     * @param recyclerView
     */
    public static void removeFooterView(RecyclerView recyclerView){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter){
            HeaderAndFooterRecyclerViewAdapter delegeteAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if(delegeteAdapter.getFooterViewsCount() > 0){
                // Removes whatever getFooterView returns; the caller does not choose which view
                // goes.
                delegeteAdapter.removeFooterView(delegeteAdapter.getFooterView());
            }
        }
    }

    /**
     * 为RecyclerView移除HeaderView
     * @param recyclerView
     */
    public static void removeHeaderView(RecyclerView recyclerView){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter){
            HeaderAndFooterRecyclerViewAdapter delegeteAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if(delegeteAdapter.getHeaderViewsCount() > 0){
                // Like removeFooterView, it removes the view getHeaderView returns.
                delegeteAdapter.removeHeaderView(delegeteAdapter.getHeaderView());
            }
        }
    }

    public static int getLayoutPosition(RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter){
            HeaderAndFooterRecyclerViewAdapter delegeteAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            int count = delegeteAdapter.getHeaderViewsCount();
            if(count > 0){
                // Example: with one header, a holder at layout position 3 maps to data index 2,
                // while the header itself at 0 maps to -1, so a negative result means no data
                // item.
                return viewHolder.getLayoutPosition() - count;
            }else{
                return viewHolder.getLayoutPosition();
            }
        }
        return viewHolder.getLayoutPosition();
    }

    public static int getAdapterPosition(RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter){
            HeaderAndFooterRecyclerViewAdapter delegeteAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            int count = delegeteAdapter.getHeaderViewsCount();
            if(count > 0){
                // Unlike the layout position, this reflects pending adapter updates;
                // RecyclerView.NO_POSITION (-1) becomes -1 - count here, so treat any negative
                // result as invalid.
                return viewHolder.getAdapterPosition() - count;
            }else{
                return viewHolder.getAdapterPosition();
            }
        }
        return viewHolder.getAdapterPosition();
    }
}
