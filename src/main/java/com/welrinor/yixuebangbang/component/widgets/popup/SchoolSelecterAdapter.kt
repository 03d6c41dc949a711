/*
 * Binds each SchoolBean to the row's radio button, showing its name. The button is checked only
 * when the bean's isSelected flag is set, so the checked state comes from the data.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean

class SchoolSelecterAdapter : BaseQuickAdapter<SchoolBean, BaseViewHolder>(R.layout.item_school) {

    override fun convert(holder: BaseViewHolder, item: SchoolBean) {
        val view = holder.getView<RadioButton>(R.id.itemSchoolBtn)
        view.text = item.name
        view.isChecked = item.isSelected
    }
}
