/*
 * Immutable record of one ShuFa item with an author, shengzi, an int type and a big and a small
 * picture URL.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class ShuFa(
    val author: String,
    val big_pic_url: String,
    val small_pic_url: String,
    val shengzi: String,
    val type: Int
)
