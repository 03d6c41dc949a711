/*
 * User feedback record: an id defaulting to 0, user id, phone and content.
 */
package com.welrinor.yixuebangbang.me.data

data class UserFeedback(
    var id: Int = 0,
    val user_id: Int,
    val phone: String,
    val content: String
)
