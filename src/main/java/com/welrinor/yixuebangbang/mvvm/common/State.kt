package com.welrinor.yixuebangbang.mvvm.common

import com.welrinor.yixuebangbang.mvvm.common.constant.StateType

/**
 * A request's state: its type and, for errors, the message to show.
 */
class State(type: StateType, errorMsg: String = "") {
    val code: StateType = type
    val msg: String = errorMsg
}
