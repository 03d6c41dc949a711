/*
 * Holds one word's fields; as a plain class it compares by identity and has no copy().
 */
package com.welrinor.yixuebangbang.home.XieZi.data

class AIWriteWord (
    val id: Int,
    val course_num: String,
    val shengzi: String,
    val pinyin: String,
    val page_id: String,
    val video_url: String,
    val jiegou: String,
    val bushou: String,
    val bihua: Int
)
