/*
 * Holds one school's record; contact person, license, router count, install timer and remarks may
 * be null.
 */
package com.welrinor.yixuebangbang.account.data.bean

data class SchoolBean(
    val id: Int,
    val code: String,
    val name: String,
    val contact_person: String?,
    val phone: String,
    val address: String,
    val city_code: String,
    val license: String?,
    val is_valid: Int,
    val router_count: Int?,
    val install_timer: String?,
    val remarks: String?,
    var isSelected: Boolean = false
)
