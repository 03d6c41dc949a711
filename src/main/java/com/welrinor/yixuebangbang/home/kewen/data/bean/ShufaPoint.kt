/*
 * Carries a point string with three required URLs and two optional ones that default to null, so
 * callers must handle their absence.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class ShufaPoint(
    val point: String,
    val pinyin_url: String,
    val maobi_url: String,
    val yingbi_url: String,
    val ybks_zhuanke_url: String? = null,
    val ybks_weike_url: String? = null
)
