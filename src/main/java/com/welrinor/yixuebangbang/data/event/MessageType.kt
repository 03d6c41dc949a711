package com.welrinor.yixuebangbang.data.event

/**
 * What a MessageEvent reports as changed.
 */
enum class MessageType {
    UserSchoolUpdated,
    UserClassesUpdated
}
