/*
 * Immutable value holding one course entry and its shengzi_list strings.
 */
package com.welrinor.yixuebangbang.home.XieZi.data

data class AIWriteListItem (
    val id: Int,
    val type: Int,
    val course_num: String,
    val course_name: String,
    val shengzi_list: List<String>
)
