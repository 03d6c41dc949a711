package com.welrinor.yixuebangbang.data.model

import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType

/**
 * One word video: its kind (字源, 笔顺, 欧体 …), which picks the badge, and the url it plays.
 */
data class WordVideo(
    val type: WordVideoType,
    val url: String
)
