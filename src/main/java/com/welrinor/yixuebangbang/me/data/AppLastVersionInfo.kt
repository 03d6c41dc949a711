/*
 * Latest release details; the snake_case property names are the parsed keys, so renaming them
 * breaks parsing.
 */
package com.welrinor.yixuebangbang.me.data

data class AppLastVersionInfo(
    val app_name: String,
    val installer_name: String,
    val installer_url: String,
    val platform: Int,
    val release_log: String,
    val release_time: String,
    val version: String
)
