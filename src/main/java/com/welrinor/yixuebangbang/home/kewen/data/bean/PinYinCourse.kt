/*
 * Carries one pinyin lesson record with its id, syllable and media fields.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class PinYinCourse(
  val id: Int,
  val pinyin: String,
  val duyin_url: String, // 跟读音
  val write_url: String, // 跟写
  val image_url: String, // 跟写的描红图
  val method: String // 唇型
)
