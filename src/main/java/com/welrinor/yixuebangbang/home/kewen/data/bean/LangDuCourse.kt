/*
 * Data class for one course entry: id, number, type, point, and video name and URL.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class LangDuCourse(
    val id: Int,
    val course_num: String,
    val type: String,
    val point: String,
    val video_name: String,
    val video_url: String)
