/*
 * Holds the account screens' state. Each request method forwards its arguments to
 * AccountRepository together with the MutableLiveData the repository fills with the response, and
 * activities observe those fields. requestLoadData is shared by getVerifyCodeA, updateUserSchool
 * and setInvitePerson, so one observer sees the load state of all three. The class also tracks the
 * forgotten-password step, which moves between 1 and 3, and publishes navigation and
 * go-to-main-page requests wrapped in Event.
 */
package com.welrinor.yixuebangbang.account.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.account.data.bean.ClassesListRsp
import com.welrinor.yixuebangbang.account.data.bean.LoginRsp
import com.welrinor.yixuebangbang.account.data.bean.RegisterRsp
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.bean.SchoolListRsp
import com.welrinor.yixuebangbang.account.data.bean.SetInvitePersonRsp
import com.welrinor.yixuebangbang.account.data.bean.UpdatePwdRsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeARsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.data.repository.AccountRepository
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.Event
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class AccountViewModel(application: Application) :
    BaseViewModel<AccountRepository>(application) {

    /**
     * Set by udpatePassword to the phone whose password is being changed.
     */
    var inputPhoneNum: String? = null
    val mVerifyCodeData: MutableLiveData<VerifyCodeRsp> = MutableLiveData()
    val mVerifyCodeAData: MutableLiveData<VerifyCodeARsp> = MutableLiveData()
    val mRegistData: MutableLiveData<RegisterRsp> = MutableLiveData()
    val mAccountLoginData: MutableLiveData<LoginRsp> = MutableLiveData()
    val mVerifyCodeLoginData: MutableLiveData<LoginRsp> = MutableLiveData()
    val mUpdatePwdData: MutableLiveData<UpdatePwdRsp> = MutableLiveData()
    val requestLoadData: MutableLiveData<State> = MutableLiveData<State>()
    enum class NavigatorItem {
        Regist, RegistBack,
        AccountLogin, AccountLoginBack,
        Login, LoginBack,
        ForgotPWD, ForgotPWDBack,
        QuickLoginBack
    }

    private val _navigationEvent = MutableLiveData<Event<NavigatorItem>>()
    val navigationEvent: MutableLiveData<Event<NavigatorItem>>
        get() = _navigationEvent

    private val _gotoMainPageEvent = MutableLiveData<Event<Boolean>>()
    val gotoMainPageEvent: MutableLiveData<Event<Boolean>>
        get() = _gotoMainPageEvent

    //修改密码 进行到第几步
    private val _step = MutableLiveData<Int>().apply {
        value = 1
    }
    /**
     * This exposes the same object as _step, so observers see every change made by
     * forgotPWDNextStep and forgotPWDPrevStep.
     */
    val step: MutableLiveData<Int> = _step

    fun regist(phone: String, pwd: String, verifyCode: String, expireTime: String, sign: String) {
        mRepository.register(phone, pwd, verifyCode, expireTime, sign, mRegistData)
    }

    fun accountLogin(phone: String, pwd: String) {
        mRepository.accountLogin(phone, pwd, mAccountLoginData)
    }

    fun phoneLogin(
        phone: String,
        verifyCode: String,
        expireTime: String,
        sign: String,
        inviteCode: String?
    ) {
        // This is overwritten on every phone login, including repeats from the one-argument
        // overload, so it always holds the most recent attempt.
        lastPhoneLogin = listOf(phone, verifyCode, expireTime, sign)
        mRepository.verifyCodeLogin(phone, verifyCode, expireTime, sign, inviteCode, mVerifyCodeLoginData)
    }

    /**
     * The phone, code, expire time and sign of the last phone login, which the invite-code step
     * sends again with the code it asks for.
     */
    private var lastPhoneLogin: List<String>? = null

    /**
     * Repeats the last phone login with [inviteCode]; does nothing before a phone login.
     */
    fun phoneLogin(inviteCode: String?) {
        // The list is always built with exactly four entries, so destructuring reads them back in
        // the order they were stored.
        val (phone, verifyCode, expireTime, sign) = lastPhoneLogin ?: return
        phoneLogin(phone, verifyCode, expireTime, sign, inviteCode)
    }

    fun udpatePassword(
        phone: String,
        verifyCode: String,
        expireTime: String,
        sign: String,
        newPassword: String
    ) {
        inputPhoneNum = phone
        mRepository.updatePassword(phone, verifyCode, expireTime, sign, newPassword, mUpdatePwdData)
    }

    fun forgotPWDNextStep(): Boolean {
        // For example, at step 3 next is 4, so the step stays at 3 and the method returns false to
        // tell the caller the last step was reached.
        val next = (_step.value as Int) + 1
        if (next <= 3) {
            _step.value = (next)
            return true
        }

        return false
    }

    fun forgotPWDPrevStep(): Boolean {
        // This mirrors the next-step method: at step 1 prev is 0, so nothing changes and the
        // method returns false.
        val prev = (_step.value as Int) - 1
        if (prev >= 1) {
            _step.value = (prev)
            return true
        }

        return false
    }

    fun userClickBtn(navigatorItem: NavigatorItem) {
        // setValue delivers the event at once and must be called on the main thread.
        _navigationEvent.value = Event(navigatorItem)
    }

    fun gotoMainPage() {
        // postValue hands the value over to the main thread, so this method can be called from a
        // background thread.
        _gotoMainPageEvent.postValue(Event(true))
    }

    fun getVerifyCode(phone: String) {
        mRepository.getVerifyCode(phone, mVerifyCodeData)
    }

    fun getVerifyCodeA(phone: String) {
        mRepository.getVerifyCodeA(phone, requestLoadData, mVerifyCodeAData)
    }

    /**
     * Filled with the school list that SelectedSchollActivity filters by city.
     */
    val mSchoolListData = MutableLiveData<SchoolListRsp>()
    val mUpdateUserData = MutableLiveData<BaseResponse>()
    fun getSchoolList() {
        mRepository.getSchoolList(mSchoolListData)
    }

    fun updateUserSchool(schoolBean: SchoolBean) {
        // Sends the school id with the current user's name, which is null when no user is stored;
        // the result goes to mUpdateUserData and the load state to requestLoadData.
        mRepository.updateUserInfo(schoolBean.id, UserContext.instance.mUser?.name, requestLoadData, mUpdateUserData)
    }

    val mSetInvitePersonData = MutableLiveData<SetInvitePersonRsp>()
    fun setInvitePerson(inviterPhone: String) {
        mRepository.setInvitePerson(inviterPhone, requestLoadData, mSetInvitePersonData)
    }

    val mClaseesListData = MutableLiveData<ClassesListRsp>()
    val mJoinClassesData = MutableLiveData<BaseResponse>()
    fun getClassesList() {
        mRepository.getClassesList(mClaseesListData)
    }

    fun joinClasses(classesId: Int) {
        mRepository.joinClasses(classesId, mJoinClassesData)
    }
}
