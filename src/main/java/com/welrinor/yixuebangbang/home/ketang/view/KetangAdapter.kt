/*
 * Binds course rows for a sectioned list: header rows show a String title, and item rows show a
 * KeTang's name. Its isEnable flag sets the title colour, the lock icon and the mark's enabled
 * state.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.ketang.data.KetangSection
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang

class KetangAdapter(sectionHeadResId: Int, layoutResId: Int) :
    BaseSectionQuickAdapter<KetangSection, BaseViewHolder>(sectionHeadResId, layoutResId) {
    /**
     * Items whose object is not a KeTang are left unbound.
     */
    override fun convert(helper: BaseViewHolder, item: KetangSection) {
        if (item.`object` is KeTang) {
            val ketang = item.`object`
            helper.setText(R.id.ketangTitle, ketang.course_name)
            helper.setTextColor(
                R.id.ketangTitle,
                ContextCompat.getColor(
                    context,
                    if (ketang.isEnable) R.color.TextColorPrimary else R.color.TextColorLightGray
                )
            )
            // A disabled course shows the lock, greys its title and disables its mark, all driven
            // by the one flag.
            helper.setVisible(R.id.lockIcon, !ketang.isEnable)
            helper.setEnabled(R.id.ketangMark, ketang.isEnable)
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: KetangSection) {
        if (item.`object` is String) {
            helper.setText(R.id.ketangSectionTitle, item.`object` as String?)
        }
    }
}
