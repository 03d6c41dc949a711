/*
 * Sends the app's account requests to the server: verify codes, password and code login,
 * registration, password change, school and class lists, profile updates, setting the inviter and
 * joining a class. Each method builds a map that always carries the device id and serializes it
 * with Gson into a JSON request body. It then hands the API call to execute, with a BaseObserver
 * built from the caller's result LiveData and a load-state LiveData. Requests that need a session
 * read the stored user from UserContext and send nothing when no user is stored. Load state goes
 * to the repository's loadState unless the method takes its own loadData.
 */
package com.welrinor.yixuebangbang.account.data.repository

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.bean.ClassesListRsp
import com.welrinor.yixuebangbang.account.data.bean.LoginRsp
import com.welrinor.yixuebangbang.account.data.bean.RegisterRsp
import com.welrinor.yixuebangbang.account.data.bean.SchoolListRsp
import com.welrinor.yixuebangbang.account.data.bean.SetInvitePersonRsp
import com.welrinor.yixuebangbang.account.data.bean.UpdatePwdRsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeARsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.common.net.ApiRepository
import com.welrinor.yixuebangbang.common.net.BaseObserver
import com.welrinor.yixuebangbang.mvvm.base.AppContext
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.ext.execute
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.utils.DeviceIdUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * loadState is the default load-state LiveData, shared by every request here that takes no
 * loadData of its own.
 */
class AccountRepository(val loadState: MutableLiveData<State>) : ApiRepository() {

    /**
     * Asks for a phone verify code by sending only the device id and phone number, and expects a
     * VerifyCodeRsp answer.
     */
    fun getVerifyCode(phone: String, liveData: MutableLiveData<VerifyCodeRsp>) {
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "phone_number" to phone
        )
        val jsonText = Gson().toJson(map)
        // The body is tagged as application/json in UTF-8, and every request in this class builds
        // its body the same way.
        val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        execute(apiService.getPhoneVerifyCode(body), BaseObserver(liveData, loadState, this))
    }

    //获取验证码
    fun getVerifyCodeA(phone: String, loadData: MutableLiveData<State>, liveData: MutableLiveData<VerifyCodeARsp>) {
        // Sends the same payload as getVerifyCode to a different endpoint with a different answer
        // type, and reports load state to the caller's loadData rather than loadState.
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "phone_number" to phone
        )
        val jsonText = Gson().toJson(map)
        val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        execute(apiService.getPhoneVerifyCodeA(body), BaseObserver(liveData, loadData, this))
    }

    /**
     * The username is sent under the phone_number key, next to the plain password and the device
     * id.
     */
    fun accountLogin(username: String, password: String, liveData: MutableLiveData<LoginRsp>) {
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "phone_number" to username,
            "password" to password,
        )
        val jsonText = Gson().toJson(map)
        val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        execute(apiService.accountLogin(body), BaseObserver(liveData, loadState, this))
    }

    /**
     * expireTime and sign are passed through from the caller unchanged; this method neither
     * creates nor checks them.
     */
    fun verifyCodeLogin(
        phone: String,
        verifyCode: String,
        expireTime: String,
        sign: String,
        inviteCode: String?,
        liveData: MutableLiveData<LoginRsp>
    ) {
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "phone_number" to phone,
            "verify_code" to verifyCode,
            "expire_time" to expireTime,
            "sign" to sign,
        )
        // invite_code is added only when a code is given, so without one the key is absent from
        // the body.
        if (inviteCode != null) {
            map["invite_code"] = inviteCode
        }
        val jsonText = Gson().toJson(map)
        val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        execute(apiService.phoneVerifyCodeLogin(body), BaseObserver(liveData, loadState, this))
    }

    /**
     * Registration sends the phone number as phone_number, the password, and the verify_code,
     * expire_time and sign triple.
     */
    fun register(
        username: String,
        password: String,
        verifyCode: String,
        expireTime: String,
        sign: String,
        liveData: MutableLiveData<RegisterRsp>
    ) {
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "phone_number" to username,
            "password" to password,
            "verify_code" to verifyCode,
            "expire_time" to expireTime,
            "sign" to sign,
        )
        val jsonText = Gson().toJson(map)
        val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        execute(apiService.register(body), BaseObserver(liveData, loadState, this))
    }

    /**
     * Changes the password by verify code rather than by old password: the map carries the code
     * triple and new_password only.
     */
    fun updatePassword(
        phone: String,
        verifyCode: String,
        expireTime: String,
        sign: String,
        newPwd: String,
        liveData: MutableLiveData<UpdatePwdRsp>
    ) {
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "phone_number" to phone,
            "verify_code" to verifyCode,
            "expire_time" to expireTime,
            "sign" to sign,
            "new_password" to newPwd,
        )
        val jsonText = Gson().toJson(map)
        val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        execute(apiService.updatePassword(body), BaseObserver(liveData, loadState, this))
    }


    //学校列表
    fun getSchoolList(liveData: MutableLiveData<SchoolListRsp>) {
        // Both a missing user and a user whose session_id is null end with no request and no
        // change to loadState.
        val sessionId = UserContext.instance.getMUser()?.session_id

        sessionId?.let { sId ->
            val map = mutableMapOf<String, Any?>(
                "device_id" to DeviceIdUtil.getDeviceId(AppContext),
                "session_id" to sId,
            )

            val jsonText = Gson().toJson(map)

            val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            execute(apiService.getSchoolList(body), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * Only id and phone_number always appear in the nested user object; school_id and name are
     * added when non-null, so passing null leaves that field out. Example: schoolId 5 and userName
     * null give user = {id, phone_number, school_id: 5}.
     */
    fun updateUserInfo(
        schoolId: Int?,
        userName: String?,
        loadData: MutableLiveData<State>,
        liveData: MutableLiveData<BaseResponse>
    ) {
        UserContext.instance.getMUser()?.let {
            val map = mutableMapOf<String, Any?>(
                "device_id" to DeviceIdUtil.getDeviceId(AppContext),
                "session_id" to it.session_id
            )
            val userInfo = mutableMapOf<String, Any?>(
                "id" to it.id,
                "phone_number" to it.phone_number
            )
            schoolId?.let { schoolId ->
                userInfo["school_id"] = schoolId
            }
            userName?.let { name ->
                userInfo["name"] = name
            }

            // The profile fields sit nested under the user key, while device_id and session_id
            // stay at the top level.
            map["user"] = userInfo
            val jsonText = Gson().toJson(map)

            val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            execute(apiService.updateUserInfo(body), BaseObserver(liveData, loadData, this))
        }
    }

    /**
     * Sets the user's referrer: the phone number (the invite code) of the user who invited them.
     * Nothing is sent when no user is stored.
     */
    fun setInvitePerson(
        inviterPhone: String,
        loadData: MutableLiveData<State>,
        liveData: MutableLiveData<SetInvitePersonRsp>
    ) {
        // user_id and session_id come from the stored user, so the request is tied to whoever is
        // logged in now; among these methods only this one posts LOADING itself.
        UserContext.instance.getMUser()?.let {
            val map = mutableMapOf<String, Any?>(
                "device_id" to DeviceIdUtil.getDeviceId(AppContext),
                "session_id" to it.session_id,
                "user_id" to it.id,
                "inviter_phone" to inviterPhone
            )
            val jsonText = Gson().toJson(map)
            val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // The screens show their loading popup until the answer's state arrives.
            loadData.postValue(State(StateType.LOADING))
            execute(apiService.setInvitePerson(body), BaseObserver(liveData, loadData, this))
        }
    }

    //班级列表
    fun getClassesList(liveData: MutableLiveData<ClassesListRsp>) {
        // Only the device id and session_id are sent; the request carries no school or grade
        // filter.
        UserContext.instance.getMUser()?.let {
            val map = mutableMapOf<String, Any?>(
                "device_id" to DeviceIdUtil.getDeviceId(AppContext),
                "session_id" to it.session_id
            )
            val jsonText = Gson().toJson(map)
            val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getClassesList(body), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * Puts the user in the class classesId of their school.
     */
    fun joinClasses(classesId: Int, liveData: MutableLiveData<BaseResponse>) {
        // Sends user_id with class_id and expects a plain BaseResponse; this method does not touch
        // UserContext's selectedClassesJson or joinClassesTimestamp.
        UserContext.instance.getMUser()?.let {
            val map = mutableMapOf<String, Any?>(
                "device_id" to DeviceIdUtil.getDeviceId(AppContext),
                "session_id" to it.session_id,
                "user_id" to it.id,
                "class_id" to classesId
            )
            val jsonText = Gson().toJson(map)
            val body = jsonText.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.joinClasses(body), BaseObserver(liveData, loadState, this))
        }
    }

}
