/*
 * Immutable record of one writing entry: id, grade-term label, name, URL.
 */
package com.welrinor.yixuebangbang.home.data.bean

data class WritingBean(
    val id: Int,
    val grade_term: String,
    val name: String,
    val url: String
);
