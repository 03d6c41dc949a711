/*
 * Supplies the "me" screen with LiveData holders that MeRepository fills. Each method hands one or
 * more holders to a repository call and returns nothing, so observers see the results only when
 * the repository posts them. Name updates and study-card use both report progress through
 * requestLoadData. A name update also sends the school_id of the user held in UserContext.
 */
package com.welrinor.yixuebangbang.me.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.account.data.bean.GetUserInfoRsp
import com.welrinor.yixuebangbang.account.data.bean.LogoutRsp
import com.welrinor.yixuebangbang.account.data.bean.SchoolListRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.data.model.PointTaskModel
import com.welrinor.yixuebangbang.data.repository.MeRepository
import com.welrinor.yixuebangbang.me.data.UseStudyCardRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class MeViewModel(application: Application) : BaseViewModel<MeRepository>(application) {

    /**
     * Load-state holder passed by both updateUserName and useStudyCard, so its states can come
     * from either request.
     */
    val requestLoadData = MutableLiveData<State>()
    val mUpdateUserData = MutableLiveData<BaseResponse>()
    val pointsTaskList = MutableLiveData<List<PointTaskModel>>()
    val logoutData = MutableLiveData<LogoutRsp>()
    val userInfoResult: MutableLiveData<GetUserInfoRsp> = MutableLiveData()
    val mSchoolListData = MutableLiveData<SchoolListRsp>()

    fun getTaskList() {
        mRepository.getPointsTaskList(pointsTaskList)
    }

    fun userLogout(){
        mRepository.logout(logoutData)
    }

    fun updateUserInfo() {
        mRepository.getUserInfo(userInfoResult)
    }

    fun getSchoolList() {
        mRepository.getSchoolList(mSchoolListData)
    }

    fun updateUserName(name: String) {
        // Sends null as the school id when UserContext holds no user, because of the safe call.
        mRepository.updateUserInfo(UserContext.instance.mUser?.school_id, name, requestLoadData, mUpdateUserData)
    }

    val mUseStudyCardData = MutableLiveData<UseStudyCardRsp>()
    fun useStudyCard(cardKey: String) {
        mRepository.useStudyCard(cardKey, requestLoadData, mUseStudyCardData)
    }
}
