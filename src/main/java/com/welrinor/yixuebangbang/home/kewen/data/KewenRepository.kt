/*
 * Builds JSON request bodies for lesson lists, lesson details, word and pinyin lookups, copybook
 * pages and course catalogues, sends them through apiService, and delivers each result into a
 * MutableLiveData the caller supplies. Every call first reads the session id and user id from
 * UserContext and runs checkUserSession, and it sends nothing when no session id is stored. Most
 * calls hand the reply to BaseObserver. The kewen, shufa and guoxue detail calls use their own
 * observers, which cache successful replies per course number so that later calls are answered
 * from memory. Those observers and checkUserSession post progress and errors to the shared
 * loadState, even where a caller passed another state for BaseObserver.
 */
package com.welrinor.yixuebangbang.home.kewen.data

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.common.net.ApiRepository
import com.welrinor.yixuebangbang.common.net.BaseObserver
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWriteListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWritePageInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWriteWordInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.GuoxueCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaoCai
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaocaiRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.LangDuCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.MouthCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.NumCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.PinYinCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.PostureCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.YueduCourseRsp
import com.welrinor.yixuebangbang.home.word.data.PinYingInfoRsp
import com.welrinor.yixuebangbang.mvvm.base.AppContext
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.ext.execute
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.utils.DeviceIdUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * loadState is the fallback progress target for every call. It is also where checkUserSession and
 * handleApiResponse always post, whatever state a caller passed.
 */
class KewenRepository(val loadState: MutableLiveData<State>) : ApiRepository() {
    private var jiaocaiList: MutableList<JiaoCai> = mutableListOf()
    // A key mapped to null marks a detail request that is still in progress
    private var kewenMap: MutableMap<String, KewenCourseRsp?> = mutableMapOf()
    /**
     * Uses the same null-means-in-flight convention as kewenMap. It is keyed by course number
     * alone, and the jc_id sent with the request is not part of the key.
     */
    private var shufaMap: MutableMap<String, ShufaCourseRsp?> = mutableMapOf()
    /**
     * Uses the same null-means-in-flight convention as kewenMap, filled only by getGuoxueDetail.
     */
    private var guoxueMap: MutableMap<String, GuoxueCourseRsp?> = mutableMapOf()

    /**
     * Posts the list for gradeTerm through BaseObserver. Without a session id, only the error from
     * checkUserSession is posted and no request is made.
     */
    fun getKewenList(gradeTerm:String,liveData: MutableLiveData<KewenListRsp>) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        // Falls back to 0 when no user is stored, so no_ssid is only added when the stored id is
        // exactly -1.
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
                put("grade_term",gradeTerm)
            }
            // Gson serialises the map as a flat JSON object. For example, grade_term "x" yields
            // {"device_id":…,"session_id":…,"grade_term":"x"}, with no_ssid between session_id and
            // grade_term for user -1.
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getKewenList(jsonBody), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * Has three outcomes per courseNum. A cached reply is posted at once with no request and no
     * load state. A key held at null means a request is already running, and the call returns
     * without posting anything to this liveData. A missing key is marked pending and a request is
     * sent.
     */
    fun getKewenDetail(courseNum: String, liveData: MutableLiveData<KewenCourseRsp>){
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            // Trace: a first call for "A" stores A→null and sends a request. A second call before
            // the reply finds null here and the key present, so it does nothing. After a
            // handle_res of 0, a third call posts the cached object.
            if (kewenMap[courseNum] != null) {
                liveData.postValue(kewenMap[courseNum])
            } else {
                if (!kewenMap.containsKey(courseNum)) {
                    // The key must be marked before execute so that a repeat call made while this
                    // one is running does not start a second request.
                    kewenMap[courseNum] = null
                    val params = mutableMapOf<String, Any>().apply {
                        put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                        put("session_id",it)
                        if(userId == -1){
                            put("no_ssid",1)
                        }
                        put("course_num",courseNum)
                    }
                    val jsonStr = Gson().toJson(params)
                    val jsonBody =
                        jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    // Only the liveData of the call that started the request receives the reply.
                    // Callers that arrived while it was pending get nothing until they call again.
                    execute(apiService.getKewenDetail(jsonBody),object : Observer<KewenCourseRsp> {
                        override fun onSubscribe(d: Disposable) {
                            // Hands the disposable to addSubscribe from ApiRepository.
                            addSubscribe(d)
                        }

                        override fun onNext(t: KewenCourseRsp) {
                            // handleApiResponse posts the load state itself. Only a handle_res of
                            // 0 reaches the cache and the liveData, and the response is stamped
                            // with the courseNum it was requested under; any other frees the key,
                            // so the next call for this course sends a new request.
                            handleApiResponse(t)?.let {
                                (it as KewenCourseRsp).let { kewenCourseRsp ->
                                    kewenCourseRsp.courseNum = courseNum
                                    kewenMap[courseNum] = kewenCourseRsp
                                    liveData.postValue(kewenCourseRsp)
                                }
                            } ?: kewenMap.remove(courseNum)
                        }

                        // A network failure posts NETWORK to loadState and frees the key, so the
                        // next call for this course sends a fresh request instead of waiting on a
                        // reply that will never come.
                        override fun onError(e: Throwable) {
                            Log.d("LST",e.message)
                            loadState.postValue(State(StateType.NETWORK))
                            kewenMap.remove(courseNum)
                        }

                        // Nothing is left to do here, because onNext has already cached or removed
                        // the key.
                        override fun onComplete() {

                        }

                    })
            }

            }

        }
    }

    /**
     * Reads the cache only: no session check and no request. Null covers both a course never
     * fetched and one whose request is still pending.
     */
    fun getLocalKewenDetail(courseNum: String):KewenCourseRsp?{
        return kewenMap[courseNum]
    }

    /**
     * Progress goes to state, the repository's loadState unless another is given.
     */
    fun getWordDetail(word:String, liveData: MutableLiveData<WordInfoRsp>, state: MutableLiveData<State> = loadState){
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
                put("shengzi",word)
            }
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // state only reaches BaseObserver. A missing session is still reported on loadState by
            // checkUserSession, not on the state given.
            execute(apiService.getWordDetail(jsonBody), BaseObserver(liveData, state, this))
        }
    }

    /**
     * Works like getWordDetail but sends the pinyin field to a different endpoint. The state
     * default follows the same rule: only BaseObserver uses it.
     */
    fun getPinYingDetail(pinyin:String, liveData: MutableLiveData<PinYingInfoRsp>, state: MutableLiveData<State> = loadState){
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
                put("pinyin",pinyin)
            }
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getPinYingDetail(jsonBody), BaseObserver(liveData, state, this))
        }
    }

    /**
     * Sends only the session fields (device_id, session_id, and no_ssid for user -1), with no
     * lesson or grade field.
     */
    fun getJiaoCaiList(liveData: MutableLiveData<JiaocaiRsp>) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
            }
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getJiaocaiList(jsonBody), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * Sends both jc_id and grade_term, and the reply is read as a KewenListRsp like the kewen and
     * guoxue lists.
     */
    fun getShufaList(gradeTerm:String,jiaoCaiId:Int,liveData: MutableLiveData<KewenListRsp>) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
                put("jc_id",jiaoCaiId)
                put("grade_term",gradeTerm)
            }
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getShufaList(jsonBody), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * Answers from shufaMap when a cached reply exists, whatever textbook is selected now. A
     * network request is made only on a cache miss with a resolved jc_id and a stored session.
     */
    fun getShufaDetail(courseNum: String, ketangType: KetangType, liveData: MutableLiveData<ShufaCourseRsp>){
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        // Only the two brush types resolve a textbook id, 0 while no textbook of that kind is
        // selected yet (lessons opened from the pinyin-and-numbers or posture screens). For any
        // other type nothing runs beyond the session check, and no load state is posted for it.
        val jiaoCaiId = when(ketangType){
            KetangType.yingbiShufa -> UserContext.getInstance().selectedYingbiJiaoCai?.id ?: 0
            KetangType.maobiShufa -> UserContext.getInstance().selectedMaobiJiaoCai?.id ?: 0
            else -> null
        }
        // Both the resolved textbook id and the session id must be non-null before the cache is
        // consulted.
        jiaoCaiId?.let { jcId ->
            sessionId?.let {
            // Applies the same three-way check as getKewenDetail: post the cached reply, wait on a
            // pending one, or mark the key and send a request.
            if (shufaMap[courseNum] != null) {
                liveData.postValue(shufaMap[courseNum])
            } else {
                if (!shufaMap.containsKey(courseNum)) {
                    shufaMap[courseNum] = null
                    val params = mutableMapOf<String, Any>().apply {
                        put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                        put("session_id",it)
                        if(userId == -1){
                            put("no_ssid",1)
                        }
                        put("course_num",courseNum)
                        put("jc_id",jcId)
                    }
                    val jsonStr = Gson().toJson(params)
                    val jsonBody =
                        jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    execute(apiService.getShufaDetail(jsonBody),object : Observer<ShufaCourseRsp> {
                        override fun onSubscribe(d: Disposable) {
                            addSubscribe(d)
                        }

                        override fun onNext(t: ShufaCourseRsp) {
                            // Only a handle_res of 0 reaches the cache and liveData, stamped with
                            // courseNum. Any other value frees the key for a later retry.
                            handleApiResponse(t)?.let {
                                (it as ShufaCourseRsp).let { shufaCourseRsp ->
                                    shufaCourseRsp.courseNum = courseNum
                                    shufaMap[courseNum] = shufaCourseRsp
                                    liveData.postValue(shufaCourseRsp)
                                }
                            } ?: shufaMap.remove(courseNum)
                        }

                        // Posts NETWORK to loadState and removes the pending key, as the kewen
                        // observer does.
                        override fun onError(e: Throwable) {
                            Log.d("LST",e.message)
                            loadState.postValue(State(StateType.NETWORK))
                            shufaMap.remove(courseNum)
                        }

                        override fun onComplete() {

                        }
                    })
                }

            }

        }
        }

    }

    /**
     * Sends grade_term like getKewenList, to the guoxue list endpoint.
     */
    fun getGuoxueList(gradeTerm:String,liveData: MutableLiveData<KewenListRsp>) {
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
                put("grade_term",gradeTerm)
            }
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getGuoxueList(jsonBody), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * Follows the same cache-or-request flow as getKewenDetail, keyed by courseNum in guoxueMap.
     */
    fun getGuoxueDetail(courseNum: String, liveData: MutableLiveData<GuoxueCourseRsp>){
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            if (guoxueMap[courseNum] != null) {
                liveData.postValue(guoxueMap[courseNum])
            } else {
                if (!guoxueMap.containsKey(courseNum)) {
                    guoxueMap[courseNum] = null
                    val params = mutableMapOf<String, Any>().apply {
                        put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                        put("session_id",it)
                        if(userId == -1){
                            put("no_ssid",1)
                        }
                        put("course_num",courseNum)
                    }
                    val jsonStr = Gson().toJson(params)
                    val jsonBody =
                        jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    // handleApiResponse posts the load state. Its null result, for handle_res
                    // values other than 0, removes the pending key.
                    execute(apiService.getGuoxueDetail(jsonBody),object : Observer<GuoxueCourseRsp> {
                        override fun onSubscribe(d: Disposable) {
                            addSubscribe(d)
                        }

                        override fun onNext(t: GuoxueCourseRsp) {
                            handleApiResponse(t)?.let {
                                (it as GuoxueCourseRsp).let { guoxueCourseRsp ->
                                    guoxueCourseRsp.courseNum = courseNum
                                    guoxueMap[courseNum] = guoxueCourseRsp
                                    liveData.postValue(guoxueCourseRsp)
                                }
                            } ?: guoxueMap.remove(courseNum)
                        }

                        override fun onError(e: Throwable) {
                            Log.d("LST",e.message)
                            loadState.postValue(State(StateType.NETWORK))
                            guoxueMap.remove(courseNum)
                        }

                        override fun onComplete() {

                        }

                    })
            }

            }

        }
    }

    /**
     * Nothing is cached here, so every call sends a request even for a course already loaded.
     */
    fun getYueduDetail(courseNum: String, liveData: MutableLiveData<YueduCourseRsp>){
        val sessionId = UserContext.getInstance().mUser?.session_id
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        sessionId?.let {
            val params = mutableMapOf<String, Any>().apply {
                put("device_id",DeviceIdUtil.getDeviceId(AppContext))
                put("session_id",it)
                if(userId == -1){
                    put("no_ssid",1)
                }
                put("course_num",courseNum)
            }
            val jsonStr = Gson().toJson(params)
            val jsonBody =
                jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.getYueduDetail(jsonBody), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * The AI pen copybook's catalogue: its lessons with their words.
     */
    fun getAIWriteList(liveData: MutableLiveData<AIWriteListRsp>) {
        // sessionBody returns null when no session is stored, and then nothing is executed.
        sessionBody()?.let {
            execute(apiService.getAIWriteList(it), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * The words printed on copybook page pageId; progress goes to state, or to loadState when null.
     */
    fun getAIWritePageDetail(pageId: Int, state: MutableLiveData<State>?, liveData: MutableLiveData<AIWritePageInfoRsp>) {
        // page_id is serialised as a JSON number. A null state falls back to loadState for
        // BaseObserver only.
        sessionBody("page_id" to pageId)?.let {
            execute(apiService.getAIWritePageDetail(it), BaseObserver(liveData, state ?: loadState, this))
        }
    }

    fun getAIWriteWordDetail(word: String, liveData: MutableLiveData<AIWriteWordInfoRsp>) {
        // Uses the same shengzi field as getWordDetail, but calls a different endpoint and always
        // reports progress on loadState.
        sessionBody("shengzi" to word)?.let {
            execute(apiService.getAIWriteWordDetail(it), BaseObserver(liveData, loadState, this))
        }
    }

    fun getLangDuList(gradeTerm: String, liveData: MutableLiveData<KewenListRsp>) {
        // Sends grade_term, and the reply is read as a KewenListRsp like the other list calls.
        sessionBody("grade_term" to gradeTerm)?.let {
            execute(apiService.getLangDuList(it), BaseObserver(liveData, loadState, this))
        }
    }

    fun getLangDuDetail(courseNum: String, liveData: MutableLiveData<LangDuCourseRsp>) {
        // Unlike the kewen, shufa and guoxue details, this detail call is not cached.
        sessionBody("course_num" to courseNum)?.let {
            execute(apiService.getLangDuDetail(it), BaseObserver(liveData, loadState, this))
        }
    }

    fun getMouthCourse(gradeTerm: String, liveData: MutableLiveData<MouthCourseRsp>) {
        // Sends the grade_term field only, on top of the session fields.
        sessionBody("grade_term" to gradeTerm)?.let {
            execute(apiService.getMouthCourse(it), BaseObserver(liveData, loadState, this))
        }
    }

    fun getPostureCourse(gradeTerm: String, liveData: MutableLiveData<PostureCourseRsp>) {
        // Sends the grade_term field only, on top of the session fields.
        sessionBody("grade_term" to gradeTerm)?.let {
            execute(apiService.getPostureCourse(it), BaseObserver(liveData, loadState, this))
        }
    }

    /**
     * All pinyin lessons; progress goes to state.
     */
    fun getAllPinYin(liveData: MutableLiveData<PinYinCourseRsp>, state: MutableLiveData<State>) {
        sessionBody()?.let {
            // BaseObserver reports on the given state, but a missing session is still posted to
            // loadState inside sessionBody.
            execute(apiService.getAllPinYin(it), BaseObserver(liveData, state, this))
        }
    }

    /**
     * All number lessons; progress goes to state.
     */
    fun getAllNumber(liveData: MutableLiveData<NumCourseRsp>, state: MutableLiveData<State>) {
        sessionBody()?.let {
            // BaseObserver reports on the given state, but a missing session is still posted to
            // loadState inside sessionBody.
            execute(apiService.getAllNumber(it), BaseObserver(liveData, state, this))
        }
    }

    /**
     * The JSON body of the calls above: device_id, session_id, no_ssid for the visitor, then
     * fields. Null when no user is stored, once checkUserSession has reported it.
     */
    private fun sessionBody(vararg fields: Pair<String, Any>): RequestBody? {
        val sessionId = UserContext.getInstance().mUser?.session_id
        // Defaults to 0 without a user, so no_ssid is added only for a stored id of exactly -1.
        val userId = UserContext.getInstance().mUser?.id ?: 0
        checkUserSession(sessionId)
        // The error post happens before this early return, so callers only need to skip work on
        // null.
        sessionId ?: return null
        val params = mutableMapOf<String, Any>().apply {
            put("device_id",DeviceIdUtil.getDeviceId(AppContext))
            put("session_id",sessionId)
            if(userId == -1){
                put("no_ssid",1)
            }
            // Fields are added last, so a field named device_id or session_id would replace the
            // base value. mutableMapOf keeps insertion order, so the JSON lists the base keys
            // first. For example, sessionBody("page_id" to 5) yields
            // {"device_id":…,"session_id":…,"page_id":5}.
            putAll(fields)
        }
        return Gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    // handle_res: 0 = success, 3 = session expired, anything else = error with message
    private fun handleApiResponse(response: BaseResponse): BaseResponse? {
        // Every branch posts to loadState. Returning null for any code other than 0 is what the
        // three caching observers use to drop their pending key.
        return when (response.handle_res) {
            0 -> {
                loadState.postValue(State(StateType.SUCCESS))
                response
            }
            3 -> {
                // The stored user is logged out before the expiry error is posted, so observers of
                // the error already see the logged-out context.
                UserContext.getInstance().logoutSuccess()
                loadState.postValue(State(StateType.ERROR, "登录已过期,请重新登录"))
                null
            }
            else -> {
                loadState.postValue(State(StateType.ERROR,response.handle_res_msg))
                null
            }
        }
    }

    /**
     * Only reports a missing session by logging out and posting the expiry error. It does not stop
     * the caller, which must test sessionId itself, as every method here does.
     */
    private fun checkUserSession(sessionId: String?){
        if(sessionId === null){
            UserContext.getInstance().logoutSuccess()
            loadState.postValue(State(StateType.ERROR, "登录已过期,请重新登录"))
        }
    }


}
