/*
 * Section list adapter for the home screen: headers show a String title, and items show a
 * recommended video's name and a cover frame taken from its URL.
 */
package com.welrinor.yixuebangbang.home.view

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.data.bean.HomeSection
import com.welrinor.yixuebangbang.home.data.bean.RecommendVideo

class HomeAdapter : BaseSectionQuickAdapter<HomeSection, BaseViewHolder>(
    R.layout.item_course_section,
    R.layout.item_course
) {
    override fun convert(helper: BaseViewHolder, item: HomeSection) {
        // Kotlin smart-casts the object to RecommendVideo only inside this branch, so items
        // holding any other type are left unfilled.
        if(item.`object` is RecommendVideo){
            val recommendVideo = item.`object`
            // Video name: the part between the last "-" and the first "_" of the file name
            val fileName = Uri.parse(recommendVideo.video_url).lastPathSegment?.split("_")?.first()?.split("-")?.last()
            // For example, a URL ending in lesson-Spring_01.mp4 gives Spring. The chain yields
            // null only when the URL has no path segment, and then the label is empty.
            helper.setText(R.id.videoNameText, fileName?:"")

            val videoCoverImage = helper.getView<ImageView>(R.id.videoCoverImage)
            // Glide decodes the video frame at 1,000,000 microseconds, one second in, and fits it
            // inside the view as the cover.
            Glide.with(helper.itemView).setDefaultRequestOptions(RequestOptions()
                .frame(1000000)
                .fitCenter()
            ).load(recommendVideo.video_url).into(videoCoverImage)

        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: HomeSection) {
        // A header whose object is not a String keeps whatever title the recycled view already
        // had.
        if(item.`object` is String){
            helper.setText(R.id.ketangSectionTitle, item.`object`)
        }
    }
}
