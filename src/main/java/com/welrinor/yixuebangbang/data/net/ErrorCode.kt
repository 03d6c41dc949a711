/*
 * The failure categories that ApiSubscriber passes to onFail.
 */
package com.welrinor.yixuebangbang.data.net

enum class ErrorCode {
    DATA_ERROR,
    NETWORK_ERROR,
    SERVER_ERROR
}
