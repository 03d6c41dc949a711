/*
 * One number lesson. NumAndPYViewModel plays its write_url, titled with the shuzi value.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class NumCourse (
    val id: Int,
    val shuzi: Int,
    val write_url: String
)
