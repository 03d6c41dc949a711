package com.welrinor.yixuebangbang.common

/**
 * Finish is the released state, distinct from Complete.
 */
enum class PlayerState {
    /**
     * 默认状态
     */
    Normal,
    /**
     * 准备状态
     */
    Prepare,
    /**
     * 播放状态
     */
    Playing,
    /**
     * 暂停状态
     */
    Pause,
    /**
     * 完成状态
     */
    Complete,
    /**
     * 释放状态
     */
    Finish
}
