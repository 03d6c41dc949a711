/*
 * State interface UserContext delegates login and logout requests to.
 */
package com.welrinor.yixuebangbang.account.data.context

import android.content.Context

interface UserState {
    fun login(context: Context?)
    fun logout(context: Context?)
}
