package com.welrinor.yixuebangbang.home.kewen.data.bean

/**
 * One word formed from a character, with its pinyin, meaning, synonyms, antonyms and sentence.
 */
data class Zuci(
    val id: Int,
    val shengci: String,   // 组词的生词
    val pinyin: String,    // 组词的拼音
    val jieshi: String,    // 组词的解释
    val jinyici: String,   // 组词的近义词
    val fanyici: String,   // 组词的反义词
    val zaoju: String      // 组词的造句
)
