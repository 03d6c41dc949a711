/*
 * Immutable course record keyed by id and course_num; sample, sample_list and point_list may be
 * null.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class ShufaCourse(
    val id: Int,
    val course_num: String,
    val type: Int,
    val sample: String?,
    val sample_list: List<ShufaFanzi>?,
    val point_list: List<ShufaPoint>?
)
