/*
 * Holds one immutable record of strings, lists of ShuFa and Zuci, and the integer bihua, with only
 * the members a Kotlin data class generates: equals, hashCode, toString, copy and componentN
 * functions that follow declaration order.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

/**
 * Only zuci_list and seven String properties are nullable; every other property must be non-null
 * at construction. Reordering the properties changes which one each componentN returns, which
 * breaks positional destructuring.
 */
data class WordInfo(
    val sfxs_list: List<ShuFa>,
    val shengzi: String,
    val zuci:String,
    val zuci_list:List<Zuci>?,
    val duyin: String,
    val jieshi: String?,
    val jinyizi: String?,
    val fanyizi: String?,
    val bianyongzi: String?,
    val tongyinzi: String?,
    val bihua: Int,
    val bushou: String,
    val jiegou: String,
    val jifa: String?,
    val shuxietishi: String?,
    val bishun_url: String,
    val bishun_pic_url: String,
    val duyin_url: String,
    val ziyuan_url: String,
    val yanbian_url: String,
    val gushi_url: String,
    val banshu_url: String,
    val zhongxingbi_url: String,
    val yingbikaishu_url: String,
    val yingbixingshu_url: String,
    val qianbikaishu_url: String,
    val maobiouti_url: String,
    val maobiyanti_url: String,
    val sz_pic_url: String,
)
