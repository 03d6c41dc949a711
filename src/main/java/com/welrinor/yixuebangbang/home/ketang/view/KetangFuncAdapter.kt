/*
 * Binds recitation videos in a sectioned list: header rows show a String title, and item rows hold
 * a SongDu. For each item, the title comes from the video URL's file name, and Glide draws a still
 * frame from the same URL as the cover.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.ketang.data.CourseSection
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu

class KetangFuncAdapter(sectionHeadResId: Int, layoutResId: Int) :
    BaseSectionQuickAdapter<CourseSection, BaseViewHolder>(sectionHeadResId, layoutResId) {
    override fun convert(helper: BaseViewHolder, item: CourseSection) {
        // Rows whose object is not a SongDu are left unbound.
        if (item.`object` is SongDu) {
            val songDu = item.`object`
            val uri = Uri.parse(songDu.songdu_url)
            // Title is the part of the file name before the first "_", after its last "-"
            helper.setText(R.id.videoTitle, uri.lastPathSegment?.split("_")?.first()?.split("-")?.last() ?: "")
            val videoCoverImage: ImageView = helper.getView(R.id.videoCoverImage)
            // frame() makes Glide decode one video frame at that offset in microseconds, and
            // fitCenter scales it inside the cover view.
            Glide.with(helper.itemView)
                .setDefaultRequestOptions(RequestOptions().frame(1000000).fitCenter())
                .load(songDu.songdu_url)
                .into(videoCoverImage)
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: CourseSection) {
        if (item.`object` is String) {
            helper.setText(R.id.ketangSectionTitle, item.`object` as String?)
        }
    }
}
