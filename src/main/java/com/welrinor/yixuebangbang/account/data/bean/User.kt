package com.welrinor.yixuebangbang.account.data.bean

/**
 * Only name, school_id and default_class_id are var; id, register_time, phone_number, session_id
 * and sex are non-null.
 */
data class User(
    val id : Int,
    val addr: String?,
    val addr_city_code: String?,
    val birth_day: String?,
    val inviter_phone: String?,
    var name: String?,
    val phone_city_code: String?,
    val vip_expire_time: String?,
    val register_time: String,
    val phone_number: String,
    val session_id: String,
    val sex: Int,
    var school_id: Int?,
    var default_class_id: Int? = null
)
