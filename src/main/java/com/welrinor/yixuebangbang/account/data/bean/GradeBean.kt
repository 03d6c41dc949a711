/*
 * Grade whose classes sit nested in child; as a picker item it displays only name.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * @Description 学校年级信息模型类
 */

data class GradeBean(
    val id:Int,
    val name:String,
    val child:MutableList<ClassesBean>
):IPickerViewData{
    override fun getPickerViewText(): String = name
}
