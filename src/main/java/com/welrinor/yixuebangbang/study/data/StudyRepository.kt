/*
 * Sends the study and competition requests for the signed-in user and routes each response into
 * LiveData supplied by the caller. Every request body comes from body(), and when that returns
 * null the method returns before any call is made. Most methods hand the response to a
 * BaseObserver bound to the given result and state LiveData, while getCompetitionList wraps one so
 * it can merge pages itself. Only joinMatch posts a LOADING state before sending.
 */
package com.welrinor.yixuebangbang.study.data

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.bean.ClassesListRsp
import com.welrinor.yixuebangbang.account.data.bean.MatchSchoolListRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.common.net.ApiRepository
import com.welrinor.yixuebangbang.common.net.BaseObserver
import com.welrinor.yixuebangbang.mvvm.base.AppContext
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.ext.execute
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.data.bean.JoinMatchUserBean
import com.welrinor.yixuebangbang.study.data.response.CompetitionListRsp
import com.welrinor.yixuebangbang.study.data.response.GetMatchScoreRsp
import com.welrinor.yixuebangbang.study.data.response.JoinMatchRsp
import com.welrinor.yixuebangbang.utils.DeviceIdUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class StudyRepository(val loadState: MutableLiveData<State>) : ApiRepository() {

    /**
     * Page 1 replaces the list, later pages are appended to it. An empty page reports EMPTY (no
     * more), leaving a loaded list as it is. Nothing is sent without a signed-in user.
     */
    fun getCompetitionList(page: Int, cityCode: String?, mine: Boolean, loadData: MutableLiveData<State>, liveData: MutableLiveData<List<CompetitionBean>>) {
        // mine is sent as the number 1 or 0 rather than a boolean.
        val body = body("page" to page, "city_code" to cityCode, "mine" to if (mine) 1 else 0) ?: return
        // The BaseObserver gets a throwaway LiveData for results, because successful pages are
        // written to liveData below; it still handles subscription, errors and responses with a
        // non-zero handle_res.
        val observer = BaseObserver(MutableLiveData(), loadData, this)
        execute(apiService.getCompetitionList(body), object : Observer<CompetitionListRsp> {
            override fun onSubscribe(d: Disposable) = observer.onSubscribe(d)
            override fun onError(e: Throwable) = observer.onError(e)
            // Nothing happens on completion; the state is set in onNext.
            override fun onComplete() {}
            override fun onNext(response: CompetitionListRsp) {
                // A non-zero handle_res goes to the BaseObserver unchanged and the list is left
                // untouched.
                if (response.handle_res != 0) return observer.onNext(response)
                val list = response.match_list
                // Example: with 10 items loaded, page 2 with 5 items gives 15; page 3 with 0 items
                // keeps the 15 and reports EMPTY; page 1 with 0 items clears the list and reports
                // EMPTY.
                if (page == 1 || list.isNotEmpty()) liveData.value = if (page == 1) list else liveData.value.orEmpty() + list
                loadData.value = State(if (list.isEmpty()) StateType.EMPTY else StateType.SUCCESS)
            }
        })
    }

    fun joinMatch(matchId: Int, user: JoinMatchUserBean, loadData: MutableLiveData<State>, liveData: MutableLiveData<JoinMatchRsp>) {
        val body = body("match_id" to matchId, "name" to user.name, "school_name" to user.school,
            "school_id" to user.schoolId, "class_name" to user.classes) ?: return
        // Only this request posts LOADING before the call, and it is skipped when body() returns
        // null.
        loadData.value = State(StateType.LOADING)
        execute(apiService.joinMatch(body), BaseObserver(liveData, loadData, this))
    }

    fun getMatchSchoolList(cityCode: String, loadData: MutableLiveData<State>, liveData: MutableLiveData<MatchSchoolListRsp>) {
        val body = body("city_code" to cityCode) ?: return
        execute(apiService.getMatchSchoolList(body), BaseObserver(liveData, loadData, this))
    }

    fun getClassesList(loadData: MutableLiveData<State>, liveData: MutableLiveData<ClassesListRsp>) {
        val body = body() ?: return
        execute(apiService.getClassesList(body), BaseObserver(liveData, loadData, this))
    }

    fun getCompetitionScore(matchId: Int, loadData: MutableLiveData<State>, liveData: MutableLiveData<GetMatchScoreRsp>) {
        val body = body("match_id" to matchId) ?: return
        execute(apiService.getCompetitionScore(body), BaseObserver(liveData, loadData, this))
    }

    /**
     * Tells the server that the work picture is at the entry's work_url; the entry goes to review.
     */
    fun submitMatchWork(matchId: Int, loadData: MutableLiveData<State>, liveData: MutableLiveData<BaseResponse>) {
        val body = body("match_id" to matchId) ?: return
        execute(apiService.submitMatchWork(body), BaseObserver(liveData, loadData, this))
    }

    /**
     * The JSON request of the signed-in user with these fields (nulls left out); null when no user
     * is stored.
     */
    private fun body(vararg fields: Pair<String, Any?>): RequestBody? {
        // Without a stored user the caller gets no request, no state change and no callback.
        val user = UserContext.instance.getMUser() ?: return null
        val map = mutableMapOf<String, Any?>(
            "device_id" to DeviceIdUtil.getDeviceId(AppContext),
            "session_id" to user.session_id
        )
        // Fields are added after the two base keys, so a field named device_id or session_id would
        // replace them.
        map.putAll(fields)
        return Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
