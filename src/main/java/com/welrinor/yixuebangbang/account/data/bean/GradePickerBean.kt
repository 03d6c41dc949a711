/*
 * Grade picker item owning its ClassesPickerBean entries in classesList; the wheel shows only
 * name.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class GradePickerBean(
    val gradeId:Int,
    val name:String,
    val classesList:MutableList<ClassesPickerBean>
):IPickerViewData{
    override fun getPickerViewText(): String = name
}
