/*
 * Keeps three URL strings in var fields, so holders can reassign them after construction.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class SongDu(
    var songdu_url: String,
    var gendu_url: String,
    var langdu_url: String
)
