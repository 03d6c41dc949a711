/*
 * Backs the school-code screen. getSchoolList fills mSchoolListData, and updateUserSchool writes
 * the request state into requestLoadData and the server response into mUpdateUserData for the view
 * to observe.
 */
package com.welrinor.yixuebangbang.me.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.bean.SchoolListRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.data.repository.MeRepository
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class SchoolCodeViewModel (application: Application) : BaseViewModel<MeRepository>(application) {

    val requestLoadData = MutableLiveData<State>()

    val mSchoolListData = MutableLiveData<SchoolListRsp>()

    val mUpdateUserData = MutableLiveData<BaseResponse>()

    /**
     * 获取学校列表信息
     */
    fun getSchoolList(){
        mRepository.getSchoolList(mSchoolListData)
    }

    /**
     * Sends the chosen school's id together with the name already held in UserContext. If no user
     * is stored there, null is passed as the name.
     */
    fun updateUserSchool(schoolBean: SchoolBean) {
        mRepository.updateUserInfo(
            schoolBean.id,
            UserContext.instance.mUser?.name,
            requestLoadData,
            mUpdateUserData
        )
    }

}
