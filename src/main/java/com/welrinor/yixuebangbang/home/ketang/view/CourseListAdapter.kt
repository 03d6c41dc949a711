/*
 * Binds a sectioned course list: header rows show a String payload as the section title, and
 * content rows show a KeTang payload's course name.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.ketang.data.KetangSection
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang

class CourseListAdapter(sectionHeadResId: Int, layoutResId: Int) : BaseSectionQuickAdapter<KetangSection, BaseViewHolder>(
                sectionHeadResId,layoutResId
        ) {
    override fun convertHeader(helper: BaseViewHolder, item: KetangSection) {
        if(item.`object` is String) {
            helper.setText(R.id.ketangSectionTitle,item.`object` as String?)
        }
    }

    override fun convert(helper: BaseViewHolder, item: KetangSection) {
        // A payload of any other type sets no text, so a recycled view keeps whatever title it
        // showed before.
        if(item.`object` is KeTang) {
            helper.setText(R.id.ketangTitle,item.`object`.course_name)
        }
    }
}
