/*
 * Holds an area's name and code; the picker shows only the name as its label.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class AreaBean(
    val name: String,
    val code: String
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
