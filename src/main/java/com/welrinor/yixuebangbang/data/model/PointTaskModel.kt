package com.welrinor.yixuebangbang.data.model

/**
 * isComplete defaults to false, so a new task starts incomplete unless one is given.
 */
data class PointTaskModel(
    val title: String,
    val reward: String,
    val type: Int,
    val isComplete: Boolean = false
) {
    /**
     * A task as the task list writes it: intro is the reward text, taskIconId the task type.
     */
    constructor(title: String, intro: String, taskIconId: Int) : this(title, intro, taskIconId, false)
}
