/*
 * Holds a class's id, name and full name; picker wheels show only name.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class ClassesBean(
    val id: Int,
    val name: String,
    val fullName: String
):IPickerViewData{
    override fun getPickerViewText(): String = name

}
