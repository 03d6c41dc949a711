package com.welrinor.yixuebangbang.home.data.bean

/**
 * A video to play: its title and url. The url may be null when a course has no video.
 */
data class VideoBean(
    val name: String,
    val url: String?
)
