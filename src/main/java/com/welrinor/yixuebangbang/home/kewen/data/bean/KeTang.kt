package com.welrinor.yixuebangbang.home.kewen.data.bean

/**
 * isExpand, isSelected and isEnable are mutable and part of equals/hashCode, so changing them
 * breaks hash lookups.
 */
data class KeTang(
    val id: Int,
    val grade_term: String,
    val course_num: String,
    val course_name: String,//课程名称
    val unit_num: String,//单元
    val type: Int = 0,
    var isExpand: Boolean = false,//扩展
    var isSelected: Boolean = false,//选中
    var isEnable: Boolean = true//是否可用
) {
    /** isSelected under the name some callers use. */
    var selected: Boolean
        get() = isSelected
        @JvmName("putSelected") set(value) { isSelected = value }

    /** isEnable under the name some callers use. */
    var enable: Boolean
        get() = isEnable
        @JvmName("putEnable") set(value) { isEnable = value }
}
