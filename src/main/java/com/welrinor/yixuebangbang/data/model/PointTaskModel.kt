package com.welrinor.yixuebangbang.data.model

/**
 * isComplete defaults to false, so a new task starts incomplete unless one is given.
 */
data class PointTaskModel(
    val title: String,
    val reward: String,
    val type: Int,
    val isComplete: Boolean = false
)
