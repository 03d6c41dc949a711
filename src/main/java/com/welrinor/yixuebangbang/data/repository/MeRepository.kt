/*
 * Sends the "me" screen's account, VIP purchase, feedback and school requests to apiService. Each
 * request is a JSON body built from the current user in UserContext plus the device id, and it is
 * run through execute with a BaseObserver that is given the caller's result LiveData and a state
 * LiveData. Most methods read session_id and id up front. When the session is null,
 * checkUserSession clears the login and posts an error to loadState, and the following
 * sessionId?.run block skips the request. The point-task list is the one result built locally with
 * no request.
 */
package com.welrinor.yixuebangbang.data.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.bean.GetUserInfoRsp
import com.welrinor.yixuebangbang.account.data.bean.LogoutRsp
import com.welrinor.yixuebangbang.account.data.bean.SchoolListRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.common.net.ApiRepository
import com.welrinor.yixuebangbang.common.net.BaseObserver
import com.welrinor.yixuebangbang.data.model.PointTaskModel
import com.welrinor.yixuebangbang.me.data.UseStudyCardRsp
import com.welrinor.yixuebangbang.me.data.UserFeedback
import com.welrinor.yixuebangbang.me.data.VipPackage
import com.welrinor.yixuebangbang.me.data.VipPackageRsp
import com.welrinor.yixuebangbang.me.data.WechatPayResultRsp
import com.welrinor.yixuebangbang.me.data.WechatPayRsp
import com.welrinor.yixuebangbang.mvvm.base.AppContext
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.ext.execute
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.utils.DeviceIdUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * loadState comes from the caller and is shared with it: checkUserSession posts session-expiry
 * errors here, and getVipGoodList, buyVipUserWeichat and getSchoolList pass it to BaseObserver.
 */
class MeRepository constructor(val loadState: MutableLiveData<State>) : ApiRepository() {

    /**
     * Created here rather than passed in; logout, signOut, checkWechatPurchase and getUserInfo
     * pass this one to BaseObserver instead of loadState.
     */
    val requestLoadData = MutableLiveData<State>()

    /**
     * 退出登录
     */
    fun logout(
        liveData: MutableLiveData<LogoutRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        // A missing user falls back to -1 here, not 0 as in the other methods, so the early return
        // below covers both no user and a negative stored id.
        var userId = UserContext.getInstance().mUser?.id ?: -1

        if (userId < 0) {
            liveData.postValue(LogoutRsp())
            return
        }
        // With a user but a null session_id, this block is skipped, so no request is sent and
        // liveData receives no value.
        sessionId?.run {
            // LinkedHashMap keeps insertion order, so Gson writes the keys in the order they are
            // put; this@run is the session string.
            execute(apiService.logout(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("user_id", userId)
                put("session_id", this@run)
            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, requestLoadData, this@MeRepository
            )
            )
        }
    }

    /**
     * 获取积分任务列表
     */
    fun getPointsTaskList(
        liveData: MutableLiveData<List<PointTaskModel>>
    ) {
        // Two fixed entries are posted with no request; postValue allows the call from a
        // background thread.
        liveData.postValue(
            arrayListOf<PointTaskModel>(
                PointTaskModel(
                    title = "推荐给好友",
                    intro = "推荐成功 双方均可获得3天VIP",
                    taskIconId = 1
                ),
                PointTaskModel(
                    title = "我的学校",
                    intro = "",
                    taskIconId = 2
                )
            )
        )
    }

    /**
     * 获取会员套餐列表
     */
    fun getVipGoodList(
        liveData: MutableLiveData<VipPackageRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        // A missing user falls back to 0, so no_ssid is added only when the stored id is exactly
        // -1; for example, id -1 gives {device_id, session_id, no_ssid: 1, os: "Android"}.
        val userId = UserContext.getInstance().mUser?.id ?: 0

        // On a null session this clears the login and posts an error to loadState; the run block
        // below is then skipped, so liveData gets no value.
        checkUserSession(sessionId)
        sessionId?.run {

            execute(apiService.getVipPackage(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", this@run)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
                put("os", "Android")
            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, loadState, this@MeRepository
            )
            )
        }
    }

    /**
     * 会员购买意向提交
     */
    fun buyVipUserWeichat(
        vipPackage: VipPackage,
        liveData: MutableLiveData<WechatPayRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0

        checkUserSession(sessionId)
        sessionId?.run {
            execute(apiService.buyVipUseWechat(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", this@run)
                put("user_id", userId)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
                // The chosen package is copied field by field into a nested object rather than
                // serialized whole, so only these six fields reach the server.
                put("vip_package", LinkedHashMap<String, Any>().apply {
                    put("id", vipPackage.id)
                    put("vip_type", vipPackage.vip_type)
                    put("valid_months", vipPackage.valid_months)
                    put("price", vipPackage.price)
                    put("type", vipPackage.type)
                    put("remarks", vipPackage.remarks)

                })

            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, loadState, this@MeRepository
            )
            )
        }
    }

    /**
     * Looks up the purchase identified by prepayId; unlike buyVipUserWeichat, the body carries
     * session_id but no user_id.
     */
    fun checkWechatPurchase(
        prepayId: String,
        liveData: MutableLiveData<WechatPayResultRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0

        checkUserSession(sessionId)
        sessionId?.run {
            execute(apiService.chechPurchaseOfWX(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", this@run)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
                put("os", "Android")
                put("prepay_id", prepayId)
            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, requestLoadData, this@MeRepository
            )
            )
        }
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(
        liveData: MutableLiveData<GetUserInfoRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0

        checkUserSession(sessionId)
        sessionId?.run {
            execute(apiService.getUserInfo(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                // This would send 0 when there is no user, but in that case the session is also
                // null, so checkUserSession posts the error and no request follows.
                put("user_id", userId)
                put("session_id", this@run)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
                put("os", "Android")
            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, requestLoadData, this@MeRepository
            )
            )
        }
    }

    fun getSchoolList(
        liveData: MutableLiveData<SchoolListRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0

        // There is no checkUserSession here: a null session sends nothing, without clearing the
        // login or posting to loadState.
        sessionId?.run {
            // RequestBody.create with the media type first builds the same JSON body as
            // toRequestBody elsewhere, only with the arguments in the other order.
            execute(apiService.getSchoolList(RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", this@run)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
            }))), BaseObserver(
                liveData, loadState, this@MeRepository
            )
            )
        }
    }

    /**
     * 修改用户基本信息
     */
    fun updateUserInfo(
        schoolId: Int?,
        userName: String?,
        loadData: MutableLiveData<State>,
        liveData: MutableLiveData<BaseResponse>
    ) {
        val user = UserContext.getInstance().mUser

        // Without a user, nothing is sent and neither LiveData is touched; session_id is read
        // straight from the user, with no session check.
        if (user != null) {
            val body = Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", user.session_id)
                put("user", LinkedHashMap<String, Any>().apply {
                    put("id", user.id)
                    put("phone_number", user.phone_number)
                    // A null inviter_phone is sent as an empty string, while a null schoolId or
                    // userName leaves its key out, so only the non-null changes are added.
                    put("inviter_phone", user.inviter_phone ?: "")
                    schoolId?.run {
                        put("school_id", this@run)
                    }
                    userName?.run {
                        put("name", this@run)
                    }
                })
            })

            execute(apiService.updateUserInfo(RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body)), BaseObserver(
                liveData, loadData, this@MeRepository
            )
            )
        }
    }

    /**
     * 退出登录: ends the session on the server; the account stays. A visitor or a missing user has
     * no session, so observers get an empty LogoutRsp at once.
     */
    fun signOut(
        liveData: MutableLiveData<LogoutRsp>
    ) {
        val user = UserContext.getInstance().mUser
        // This checks the user object itself, so unlike logout, a user whose session_id is null
        // still reaches the request below.
        if (user == null || user.id < 0) {
            liveData.postValue(LogoutRsp())
            return
        }
        execute(apiService.signOut(Gson().toJson(LinkedHashMap<String, Any>().apply {
            put("device_id", DeviceIdUtil.getDeviceId(AppContext))
            put("user_id", user.id)
            put("session_id", user.session_id)
        }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
            liveData, requestLoadData, this@MeRepository
        )
        )
    }

    /**
     * 问题反馈
     */
    fun report(
        feedback: UserFeedback,
        loadData: MutableLiveData<State>,
        liveData: MutableLiveData<BaseResponse>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0

        checkUserSession(sessionId)
        sessionId?.run {
            execute(apiService.report(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", this@run)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
                // The whole UserFeedback object is handed to Gson and serialized as a nested
                // object under feedback.
                put("feedback", feedback)
            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, loadData, this@MeRepository
            )
            )
        }
    }

    /**
     * 使用学习卡: the server checks cardKey and, for a good card, extends the user's VIP.
     */
    fun useStudyCard(
        cardKey: String,
        loadData: MutableLiveData<State>,
        liveData: MutableLiveData<UseStudyCardRsp>
    ) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0

        checkUserSession(sessionId)
        sessionId?.run {
            execute(apiService.useStudyCard(Gson().toJson(LinkedHashMap<String, Any>().apply {
                put("device_id", DeviceIdUtil.getDeviceId(AppContext))
                put("session_id", this@run)
                // user_id goes alongside session_id here, as in buyVipUserWeichat and getUserInfo.
                put("user_id", userId)
                if (userId == -1) {
                    put("no_ssid", 1)
                }
                put("card_key", cardKey)
            }).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())), BaseObserver(
                liveData, loadData, this@MeRepository
            )
            )
        }
    }

    /**
     * 会话缺失时视为登录过期：清除登录状态并通知界面
     */
    private fun checkUserSession(sessionId: String?) {
        // Callers call this before their sessionId?.run block, so when the session is null the
        // error is posted and the request is never built.
        if (sessionId == null) {
            UserContext.getInstance().logoutSuccess()
            loadState.postValue(
                State(
                    StateType.ERROR, "登录已过期,请重新登录"
                )
            )

        }
    }


    companion object {
        const val TAG = "MeRepository"
    }

}
