/*
 * Pages through the competition list for the user's current city and lets the user join a match
 * from that list. refresh resets paging and the city, and loadMore asks for the next page.
 * noMoreData switches hasMore off and rolls the page counter back. Joining reports through its own
 * state LiveData, and matchJoined removes the joined match from the cached list.
 */
package com.welrinor.yixuebangbang.study.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.study.data.StudyRepository
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.data.bean.CompetitionJoinInfo
import com.welrinor.yixuebangbang.study.data.bean.JoinMatchUserBean
import com.welrinor.yixuebangbang.study.data.response.JoinMatchRsp

class CompetitionViewModel(application: Application) : BaseViewModel<StudyRepository>(application) {

    /**
     * Starts true, becomes false only through noMoreData, and refresh sets it back to true.
     */
    private var _hasMore = MutableLiveData(true)
    private var _curPage = 1
    /**
     * The city code that requests use. It changes only in refresh or locationDidChange.
     */
    private var _curCityCode: String? = null

    val requestLoadData = MutableLiveData<State>()
    val joinLoadData = MutableLiveData<State>()

    private val _competitionListData = MutableLiveData<List<CompetitionBean>>()
    val dataList: LiveData<List<CompetitionBean>> = _competitionListData

    private val _joinMatchData = MutableLiveData<JoinMatchRsp>()
    val joinMatchInfo: LiveData<CompetitionJoinInfo> = Transformations.map(_joinMatchData){
        return@map it.join_info
    }

    fun getHasMore(): LiveData<Boolean> = _hasMore
    val hasMore: LiveData<Boolean> @JvmName("hasMoreData") get() = _hasMore
    fun getCurPage() = _curPage

    fun refresh(){
        _curPage = 1
        // This is set with value rather than postValue, so refresh and locationDidChange must run
        // on the main thread.
        _hasMore.value = true
        _curCityCode = UserContext.getInstance().address?.cityCode
        loadData()
    }

    fun loadMore(){
        // The page is raised before the request is made, so an empty page has to be undone through
        // noMoreData.
        _curPage++
        loadData()
    }

    fun noMoreData(){
        _hasMore.value = false
        // Undoes the increment from loadMore. If page 3 comes back empty, the counter returns to
        // 2, so the next loadMore asks for page 3 again; page 1 is never lowered.
        if(_curPage > 1){
            _curPage--
        }
    }

    fun locationDidChange(){
        val cityCode = UserContext.getInstance().address?.cityCode
        // Only a different city code, including a change to or from null, triggers a reload, and
        // refresh then reads the code again itself.
        if(cityCode != _curCityCode){
            _curCityCode = cityCode
            Log.i("CompetitionViewModel", "locationDidChange: $cityCode")
            refresh()
        }
    }

    private fun loadData(){
        // Passes false here, while MyCompetitionViewModel requests its list with true and no city.
        mRepository.getCompetitionList(_curPage, _curCityCode, false, requestLoadData, _competitionListData)
    }

    fun joinMatch(matchId: Int, joinMatchUserBean: JoinMatchUserBean){
        mRepository.joinMatch(matchId, joinMatchUserBean, joinLoadData, _joinMatchData)
    }

    fun matchJoined(matchId: Int){
        // Works on a copy, so the list held by the LiveData is not changed in place. If no list
        // has loaded yet, null is posted back.
        val list = _competitionListData.value?.toMutableList()
        // Example: with ids [4, 7, 9] and matchId 7, the posted list is [4, 9]; an id that is not
        // present leaves the list unchanged.
        list?.removeIf {
            it.id == matchId
        }
        _competitionListData.postValue(list)
    }
}
