/*
 * Holds a city's name, code and child areas; the picker shows only the name.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class CityBean(
    val name: String,
    val code: String,
    val child: List<AreaBean>
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
