/*
 * Logged-in user state: both login and logout do nothing here.
 */
package com.welrinor.yixuebangbang.account.data.context

import android.content.Context

class LoginState : UserState {
    override fun login(context: Context?) {
    }

    override fun logout(context: Context?) {
    }
}
