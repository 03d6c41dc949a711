/*
 * Flat class record linked to its grade through grade_id rather than nesting.
 */
package com.welrinor.yixuebangbang.account.data.bean

data class GradeClassesBean(
    val id:Int,//className id
    val grade_id:Int,
    val class_name:String
)
