/*
 * Immutable pair of a required URL and a nullable string.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class DuYing(
    val duyin_url: String,
    val shengci: String?
)
