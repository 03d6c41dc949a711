/*
 * Package record whose only mutable property, isSelected, defaults to false.
 */
package com.welrinor.yixuebangbang.me.data

data class VipPackage(
    val id: Int,
    val vip_type: Int,
    val valid_months: Int,
    val price: Int,
    val type: Int,
    val remarks: String,
    var isSelected: Boolean = false
)
