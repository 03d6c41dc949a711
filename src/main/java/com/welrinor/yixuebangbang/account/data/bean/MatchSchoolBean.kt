/*
 * One matched school with its area name and city code.
 */
package com.welrinor.yixuebangbang.account.data.bean

data class MatchSchoolBean(
    val id:Int,
    val school_name:String,
    val area_name:String,//区域名称
    val city_code:String
)
