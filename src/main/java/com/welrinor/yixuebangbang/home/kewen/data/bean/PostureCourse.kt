/*
 * One course entry; point, sample and sample_list may each be null.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class PostureCourse(
  val id: Int,
  val course_num: String,
  val type: String,
  val point: ShufaPoint?,
  val sample: String?,
  val sample_list: List<ShufaFanzi>?
)
