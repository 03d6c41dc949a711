package com.welrinor.yixuebangbang.data.model

import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType

/**
 * One practice row: the word or pinyin in name; its video url is looked up when it is picked.
 */
data class PracticeVideo(
    val type: WordVideoType,
    val url: String,
    val name: String
)
