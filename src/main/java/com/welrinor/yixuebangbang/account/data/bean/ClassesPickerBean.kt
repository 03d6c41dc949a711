/*
 * Class picker option keeping gradeId beside its own id; the wheel displays only name.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class ClassesPickerBean(
    val gradeId:Int,
    val id:Int,
    val name:String
):IPickerViewData{
    override fun getPickerViewText(): String = name
}
