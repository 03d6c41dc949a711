/*
 * Immutable result holding score, s1–s5, width_tion, height_tion and a MarkScoreDesc list.
 */
package com.welrinor.yixuebangbang.home.XieZi.data

data class MarkScoreResult (
    val score: Int,
    val s1: Int,
    val s2: Int,
    val s3: Int,
    val s4: Int,
    val s5: Int,
    val width_tion: Int,
    val height_tion: Int,
    val desc: List<MarkScoreDesc>
)
