/*
 * Binds a sectioned list of word videos: header rows show a title string, and item rows show a
 * thumbnail frame, a highlight for the selected entry and a badge chosen by video type. Both bind
 * methods read the section's untyped payload and skip rows whose payload is not of the expected
 * type.
 */
package com.welrinor.yixuebangbang.home.word.adapter

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.data.model.WordVideo
import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType
import com.welrinor.yixuebangbang.home.word.data.WordVideoSection

class WordVideoAdapter(sectionHeadResId: Int, layoutResId: Int) :
    BaseSectionQuickAdapter<WordVideoSection, BaseViewHolder>(
        sectionHeadResId, layoutResId
    ) {
    private var selectedIndex = 0

    override fun convert(holder: BaseViewHolder, item: WordVideoSection) {
        val wordVideo = item.`object`
        // A payload that is not a WordVideo leaves this row's views as they were last bound.
        if(wordVideo !is WordVideo){
            return
        }

        holder.getView<AppCompatImageView>(R.id.img_video_snapshot).let {
            // Glide's frame option takes microseconds, so 1000000 picks the frame one second into
            // the video as the thumbnail, scaled with fitCenter.
            Glide.with(holder.itemView).setDefaultRequestOptions(
                RequestOptions().frame(1000000).fitCenter()
            ).load(wordVideo.url).into(it)
        }
        // The highlight follows the section's isSelected flag, so callers must change that flag
        // and rebind the row to move it.
        holder.setVisible(R.id.video_highlight, item.isSelected)
        //设置是优笔还是被书
        when(wordVideo.type){
            // Each listed type maps to its own badge drawable; any other type leaves the previous
            // image in place.
            WordVideoType.ZY ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_zy)
            }
            WordVideoType.YB ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_yb_1)
            }
            WordVideoType.BS ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_bs_1)
            }
            WordVideoType.YBSF ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_yb)
            }
            WordVideoType.BSSF ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_bs)
            }
            WordVideoType.OT ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_ot)
            }
            WordVideoType.YT ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_yt)
            }
            WordVideoType.SD ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_sd)
            }
            WordVideoType.LD ->{
                holder.setImageResource(R.id.video_type, R.drawable.button_ld)
            } else ->{

        }

        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: WordVideoSection) {
        val headerObj = item.`object`

        // Headers carry their title as a String payload; any other payload leaves the title
        // unchanged.
        if (headerObj is String) {
            helper.setText(R.id.section_title, headerObj)
        }
    }

    fun selectAt(index: Int) {
        selectedIndex = index
    }
}
