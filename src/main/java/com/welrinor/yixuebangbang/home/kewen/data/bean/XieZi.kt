/*
 * Pairs a required shengzi string with a zuci string that may be null.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class XieZi(
    val shengzi: String,
    val zuci: String?
)
