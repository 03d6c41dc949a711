/*
 * Value type pairing a WordType with a shengzi string; equality compares both.
 */
package com.welrinor.yixuebangbang.home.XieZi.data

data class Word(
    val type: WordType,
    val shengzi: String
)
