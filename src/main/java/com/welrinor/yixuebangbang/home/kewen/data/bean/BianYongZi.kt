/*
 * Value type pairing one shengzi string with a zuci_list of strings.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

data class BianYongZi(
    val shengzi: String,
    val zuci_list: List<String>
)
