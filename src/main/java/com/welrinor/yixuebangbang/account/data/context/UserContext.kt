package com.welrinor.yixuebangbang.account.data.context

import android.app.Activity

import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityBean
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaoCai
import com.welrinor.yixuebangbang.mvvm.common.Preference

class UserContext private constructor() {
    var selectedSchool: SchoolBean? = null
    private var isLogin: Boolean by Preference("login", false)
    private var mUserJson: String by Preference("userInfo", "")
    var selectedGrade: String by Preference("selectedGrade", "11")
    var selectedYingbiJiaoCai: JiaoCai? = null
    var selectedMaobiJiaoCai: JiaoCai? = null
    var chinaCityList: List<ChinaCityBean> = emptyList()
    /**
     * The starting state follows the persisted login flag, so it survives an app restart.
     */
    var mState: UserState = if (isLogin) LoginState() else LogoutState()
    /**
     * Parses the stored JSON on each call, giving a fresh object every time.
     */
    fun getMUser(): User? {
        return Gson().fromJson(mUserJson, User::class.java)
    }

    companion object {
        val instance: UserContext
            get() = Holder.instance

        val visitorUser = User(-1, null, null, null, null, "游客", null, null, "", "", "", 0, -1)
    }

    private object Holder {
        val instance = UserContext()
    }

    fun login(context: Activity?) {
        mState.login(context)
    }

    fun logout(context: Activity?) {
        mState.logout(context)
    }

    /**
     * Persists the flag and user JSON before notifying, so listeners calling getMUser see the new
     * user.
     */
    fun loginSuccess(user: User) {
        isLogin = true
        val str = Gson().toJson(user)
        mUserJson = str
        instance.mState = LoginState()
        LoginSucState.notifyLoginState(user)
    }

    /**
     * Only rewrites the stored user; the login flag, the state and the listeners stay unchanged.
     */
    fun updateUser(user: User) {
        val str = Gson().toJson(user)
        mUserJson = str
    }

    fun logoutSuccess() {
        instance.mState = LogoutState()
        Preference.clear()
        LoginSucState.notifyLoginState(null)
    }
}
