/*
 * Holds a province's name, code and child cities, each with its own areas; the picker shows the
 * name.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.contrarywind.interfaces.IPickerViewData

data class ProvinceBean(
    val name: String,
    val code: String,
    val child: List<CityBean>
) : IPickerViewData {

    override fun getPickerViewText(): String {
        return name
    }
}
