/*
 * One recommended video from the server: its id and video URL.
 */
package com.welrinor.yixuebangbang.home.data.bean

data class RecommendVideo(
    val id: Int,
    val video_url: String
)
