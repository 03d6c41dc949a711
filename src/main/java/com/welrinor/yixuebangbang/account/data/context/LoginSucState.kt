/*
 * Process-wide listener registry: UserContext calls notifyLoginState with the user after login or
 * null after logout, and each registered listener hears it in adding order.
 */
package com.welrinor.yixuebangbang.account.data.context

import com.welrinor.yixuebangbang.account.data.bean.User

import java.util.ArrayList

object LoginSucState {
    var listeners: ArrayList<LoginSucListener> = ArrayList()
    fun addListener(listener: LoginSucListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: LoginSucListener) {
        listeners.remove(listener)
    }

    fun notifyLoginState(user: User?) {
        listeners.forEach {
            it.success(user)
        }
    }
}
