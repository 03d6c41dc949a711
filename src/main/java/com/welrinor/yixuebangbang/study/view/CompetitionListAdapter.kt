/*
 * Binds each CompetitionBean to an item_competition row: name, labelled address and start time,
 * optional detail text, a rank badge and a cover image loaded by Glide.
 */
package com.welrinor.yixuebangbang.study.view

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean

class CompetitionListAdapter
    : BaseQuickAdapter<CompetitionBean, BaseViewHolder>(R.layout.item_competition) {

    override fun convert(holder: BaseViewHolder, item: CompetitionBean) {
       holder.setText(R.id.title_text,item.name)
        holder.setText(R.id.location_text,"比赛地点："+item.address)
        holder.setText(R.id.time_text,"比赛时间："+item.start_time)
        holder.setText(R.id.rule_text,item.detail)
        // Visibility is set on every bind, both ways, because rows are recycled; a row reused from
        // an item with detail text would otherwise stay visible.
        holder.setGone(R.id.rule_text,item.detail.isNullOrEmpty())
        // Ranks other than 1–3 show no badge.
        when(item.rank) {
            1 -> holder.setImageResource(R.id.rank_icon,R.drawable.icon_competition_province)
            2 -> holder.setImageResource(R.id.rank_icon,R.drawable.icon_competition_city)
            3 -> holder.setImageResource(R.id.rank_icon,R.drawable.icon_competition_area)
            else -> holder.setImageDrawable(R.id.rank_icon,null)
        }
        // Glide.with(itemView) ties the request to the host of that view, and the placeholder
        // shows while the thumbnail loads or when it is missing.
        val coverImageView = holder.getView<ImageView>(R.id.item_cover_view)
        Glide.with(holder.itemView).load(item.thumbnail).placeholder(R.drawable.icon_avatar_40).into(coverImageView)
    }
}
