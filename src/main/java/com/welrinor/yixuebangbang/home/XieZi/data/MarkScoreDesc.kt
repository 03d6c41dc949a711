/*
 * Immutable named pair of width_tion and height_tion integers, listed in MarkScoreResult.
 */
package com.welrinor.yixuebangbang.home.XieZi.data

data class MarkScoreDesc (
    val name: String,
    val width_tion: Int,
    val height_tion: Int
)
