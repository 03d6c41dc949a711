/*
 * Callback receiving the logged-in user, or null after logout.
 */
package com.welrinor.yixuebangbang.account.data.context

import com.welrinor.yixuebangbang.account.data.bean.User

interface LoginSucListener {
    fun success(user: User?)
}
