package com.welrinor.yixuebangbang.home.kewen.data.bean

/**
 * Data class, so equality and copy() cover point and all three URL fields.
 */
data class ShufaPoint(
    val point: String,
    val pinyin_url: String,
    val maobi_url: String,
    val yingbi_url: String
)
