/*
 * Immutable record of an id, two strings and two integer fields.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class JiaoCai(
    val id: Int,
    val teach_name:String,
    val sort :String,
    val sfkt_type : Int,
    val edu_school : Int
)
