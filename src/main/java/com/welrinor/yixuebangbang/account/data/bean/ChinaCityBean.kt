/*
 * Holds one city entry with a numeric id, a city code and a name.
 */
package com.welrinor.yixuebangbang.account.data.bean

data class ChinaCityBean(
    val id: Int,
    val citycode: String,
    val cityname: String
)
