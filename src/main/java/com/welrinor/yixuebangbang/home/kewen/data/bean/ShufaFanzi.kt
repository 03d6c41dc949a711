/*
 * Holds one shengzi string plus three URL strings, all required and non-null.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class ShufaFanzi(
    val shengzi: String,
    val zhongxingbi_url: String,
    val maobiouti_url: String,
    val maobiyanti_url: String
)
