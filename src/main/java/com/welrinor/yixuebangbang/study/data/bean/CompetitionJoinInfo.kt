package com.welrinor.yixuebangbang.study.data.bean

/**
 * 参赛信息实体类，对应接口返回的 join_info
 */
data class CompetitionJoinInfo(
    val id: Int,
    val name: String,
    val user_id: Int,
    val match_id: Int,
    val city_code: String?,
    val phone: String?,
    val grade: Int?,
    var work_status: Int,
    val work_url: String,
    val status: Int,
    val release_status: Int,
    val score: Int,
    val checker: String?,
    val check_time: String?,
    val join_time: String,
    val create_time: String,
    val comment: String?,
    val class_name: String?,
    val school_name: String?
)
