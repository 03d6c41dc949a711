/*
 * Holds one competition record under snake_case field names. is_joined and is_expired are Int
 * flags, and nullable fields tolerate missing values. join_info is mutable, so its
 * CompetitionJoinInfo can be replaced later.
 */
package com.welrinor.yixuebangbang.study.data.bean

data class CompetitionBean(
    val id: Int,
    val name: String,
    val thumbnail: String?, // 允许后端返回 null
    val address: String?,
    val city_code: String?,
    val start_time: String,
    val end_time: String,
    val create_time: String,
    val count: Int,
    val contact_person: String?,
    val contact_phone: String?,
    val status: Int,
    val is_joined: Int,   // 是否已参赛
    val is_expired: Int,  // 是否已过期
    val detail: String?,
    val rank: Int,
    var join_info: CompetitionJoinInfo? // 参赛信息
)
