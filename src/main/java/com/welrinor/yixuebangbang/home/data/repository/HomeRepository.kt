/*
 * Builds JSON request bodies and runs home-screen API calls, delivering each result into
 * caller-supplied LiveData through BaseObserver. Recommended videos need a session id from
 * UserContext. Without one, the user is logged out, an error is posted to loadState, and nothing
 * is sent. loadState comes from the creator, while requestLoadData is a separate state stream that
 * only the city-list call reports to.
 */
package com.welrinor.yixuebangbang.home.data.repository

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityListRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.common.net.ApiRepository
import com.welrinor.yixuebangbang.common.net.BaseObserver
import com.welrinor.yixuebangbang.home.data.bean.RecommendVideoRsp
import com.welrinor.yixuebangbang.mvvm.base.AppContext
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.ext.execute
import com.welrinor.yixuebangbang.utils.DeviceIdUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class HomeRepository(val loadState: MutableLiveData<State>) : ApiRepository() {

    /**
     * Only getChinaCityList passes this stream to its observer, so that call's states stay apart
     * from loadState.
     */
    val requestLoadData = MutableLiveData<State>()

    fun getRecommendList(liveData: MutableLiveData<RecommendVideoRsp>) {
        val sessionId = UserContext.instance.mUser?.session_id
        // A missing user falls back to 0. Only an id of exactly -1 later adds the no_ssid flag.
        val userId = UserContext.instance.mUser?.id ?: 0
        // This runs before the null check, so a missing session triggers logout and the error, and
        // then the request is skipped.
        checkUserSession(sessionId)
        if (sessionId != null) {
            val map = mutableMapOf<String, Any>()
            map["device_id"] = DeviceIdUtil.getDeviceId(AppContext)
            map["session_id"] = sessionId
            // Example: a user with id -1 sends device_id, session_id and no_ssid=1. Id 0 or any
            // other value omits no_ssid.
            if (userId == -1) {
                map["no_ssid"] = 1
            }
            val data = Gson().toJson(map)
            val requestBody =
                RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), data)
            execute(apiService.getRecommendVideo(requestBody), BaseObserver(liveData, loadState, this))
        }
    }

    fun getChinaCityList(liveData: MutableLiveData<ChinaCityListRsp>) {
        val map = mutableMapOf<String, Any>()
        // An empty map serializes to {}, so this request carries an empty JSON object.
        val data = Gson().toJson(map)
        val requestBody =
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), data)
        execute(apiService.getChinaCityList(requestBody), BaseObserver(liveData, requestLoadData, this))
    }

    /**
     * Acts only on a null session. postValue lets this error be posted from a background thread.
     */
    private fun checkUserSession(sessionId: String?) {
        if (sessionId == null) {
            UserContext.instance.logoutSuccess()
            loadState.postValue(
                State(
                    type = StateType.ERROR,
                    errorMsg = "登录已过期,请重新登录"
                )
            )
        }
    }

    companion object {
        const val TAG = "HomeRepository1"
    }
}
