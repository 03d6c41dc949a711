/*
 * Immutable record with an id, four required strings and four nullable URL strings.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class GuoxueCourse(
    val id: Int,
    val course_num: String,
    val yuanwen:String,
    val zhushi:String,
    val yiwen:String,
    val songdu_url:String?,
    val gendu_url:String?,
    val langdu_url:String?,
    val gushi_url:String?

)
