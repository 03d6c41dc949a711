package com.welrinor.yixuebangbang.data.model

/**
 * One tile of the study header grid: its label and its icon resource.
 */
data class HeaderStudyViewBean(
    val name: String,
    val iconRes: Int
)
