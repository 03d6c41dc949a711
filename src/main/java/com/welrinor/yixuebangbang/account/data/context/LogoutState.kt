/*
 * Logged-out user state: a login request shows the please-login toast and opens
 * LoginRegistActivity with argument 1; logout does nothing, and a null context skips both steps.
 */
package com.welrinor.yixuebangbang.account.data.context

import android.content.Context
import android.widget.Toast

import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity

class LogoutState : UserState {
    override fun login(context: Context?) {
        goLoginActivity(context)
    }

    private fun goLoginActivity(context: Context?) {
        context?.let {
            Toast.makeText(it, it.getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            LoginRegistActivity.startActivity(it, 1)
        }
    }

    override fun logout(context: Context?) {
    }
}
