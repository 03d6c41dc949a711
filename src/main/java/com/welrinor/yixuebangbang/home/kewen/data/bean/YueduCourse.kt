/*
 * Describes one course entry with an integer id, its number and name as strings, and a URL.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class YueduCourse (
    val id: Int,
    val course_num: String,
    val course_name: String,
    val yuedu_url: String
)
