/*
 * A grade option with display text, an id and a mutable selection flag.
 */
package com.welrinor.yixuebangbang.home.data.bean

data class GradeModel(
    val text: String,
    val id: String,
    var isSelected: Boolean
)
