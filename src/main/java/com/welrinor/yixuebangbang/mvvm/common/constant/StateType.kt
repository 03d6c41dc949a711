/*
 * Lists six view states: success, error, network, loading, tips and empty.
 */
package com.welrinor.yixuebangbang.mvvm.common.constant

enum class StateType {
    SUCCESS,
    ERROR,
    NETWORK,
    LOADING,
    TIPS,
    EMPTY
}
