/*
 * Immutable value holding a name, a classes string, and a school name with its Int id.
 */
package com.welrinor.yixuebangbang.study.data.bean

data class JoinMatchUserBean(
    val name: String,
    val school: String,
    val schoolId: Int,
    val classes: String
)
