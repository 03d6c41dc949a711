/*
 * Gives the account screen two results, sign-out and logout. Each call passes its private backing
 * LiveData to MeRepository to fill. The public getters expose the same MutableLiveData objects, so
 * observers hold the live instances.
 */
package com.welrinor.yixuebangbang.me.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.account.data.bean.LogoutRsp
import com.welrinor.yixuebangbang.data.repository.MeRepository
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class AccountManagerViewModel(application: Application) : BaseViewModel<MeRepository>(application) {

    private val _signOutData = MutableLiveData<LogoutRsp>()
    val signOutData: MutableLiveData<LogoutRsp>
        get() = _signOutData

    private val _logoutData = MutableLiveData<LogoutRsp>()
    val logoutData: MutableLiveData<LogoutRsp>
        get() = _logoutData
    fun userSignOut(){
        mRepository.signOut(_signOutData)
    }

    fun userLogout(){
        mRepository.logout(_logoutData)
    }

}
