/*
 * Grid adapter that shows one page of HeaderStudyViewBean items. The page size comes from an
 * integer resource and the page number from mIndex. Each grid position is shifted by mIndex *
 * mPageSize to find its item in the full list. Views are recycled through a ViewHolder stored in
 * each view's tag.
 */
package com.welrinor.yixuebangbang.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.data.model.HeaderStudyViewBean

class GridViewAdapter(
    context: Context,
    private val mDatas: List<HeaderStudyViewBean>
) : BaseAdapter() {
    private var mIndex = 0
    private var mPageSize: Int
    private val mLayoutInflater: LayoutInflater
    override fun getCount(): Int {
        // A full page is returned while items remain beyond it, otherwise the remainder. With 10
        // items and a page size of 4, page 0 has 4 items and page 2 has 10 - 8 = 2.
        return if (mDatas.size > (mIndex + 1) * mPageSize) mPageSize else mDatas.size - mIndex * mPageSize
    }

    override fun getItem(position: Int): Any {
        return mDatas[position + mIndex * mPageSize]
    }

    override fun getItemId(position: Int): Long {
        return (position + mIndex * mPageSize).toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            convertView =
                mLayoutInflater.inflate(R.layout.item_study_gardview_header, parent, false)
            val tv = convertView.findViewById<TextView>(R.id.textView)
            val iv = convertView.findViewById<AppCompatImageView>(R.id.imageView)
            holder = ViewHolder(tv, iv)
            convertView.tag = holder
        } else {
            // A recycled view reuses the holder kept in its tag, so the child views are not looked
            // up again.
            holder = convertView.tag as ViewHolder?
        }

        //绑定数据
        val p: Int = (position + mIndex * mPageSize)
        if (holder != null) {
            holder.tv.text = mDatas[p].name
            holder.iv.setImageResource(mDatas[p].iconRes)
        }
        return convertView!!
    }

    class ViewHolder(val tv: TextView, val iv: AppCompatImageView)

    init {
        mLayoutInflater = LayoutInflater.from(context)
        /**
         * mPageSize has no initializer, so this block must assign it before getCount or getView
         * run.
         */
        mPageSize = context.resources.getInteger(R.integer.HeaderStudyColumn)
    }
}
