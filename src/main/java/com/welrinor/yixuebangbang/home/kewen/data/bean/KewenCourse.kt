/*
 * Immutable course record; zhongdian, nandian and four of the lists are nullable and need null
 * checks, while mubiao, dianzikewen_url_list, rendu_list and ciyu_list are not.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class KewenCourse(
    val mubiao: String,
    val zhongdian: String?,
    val nandian: String?,
    val dianzikewen_url_list: List<String>,
    val songdu_list: List<SongDu>?,
    val rendu_list: List<String>,
    val tingxie_list: List<DuYing>?,
    val renzi_list: List<String>?,
    val xiezi_list: List<XieZi>?,
    val ciyu_list: List<String>
)
