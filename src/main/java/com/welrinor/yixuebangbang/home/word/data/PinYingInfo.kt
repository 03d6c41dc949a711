/*
 * Pinyin entry record; audio, writing, and method fields may be null.
 */
package com.welrinor.yixuebangbang.home.word.data

data class PinYingInfo(
    val id : Int,
    val pinyin : String,
    val duyin_url : String?,
    val write_url : String?,
    val image_url : String,
    val method: String?)
