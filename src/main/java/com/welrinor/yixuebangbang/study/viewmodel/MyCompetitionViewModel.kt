/*
 * Pages through the current user's own competitions with no city filter, using the same page
 * counter and hasMore rules as CompetitionViewModel. refresh starts again at page 1, and loadMore
 * raises the page before loading. noMoreData turns hasMore off and steps back one page when above
 * page 1.
 */
package com.welrinor.yixuebangbang.study.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.study.data.StudyRepository
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean

class MyCompetitionViewModel(application: Application) : BaseViewModel<StudyRepository>(application) {

    private var _hasMore = MutableLiveData(true)
    private var curPage = 1

    val requestLoadData = MutableLiveData<State>()

    private val _competitionListData = MutableLiveData<List<CompetitionBean>>()
    val dataList: LiveData<List<CompetitionBean>> = _competitionListData

    fun getHasMore(): LiveData<Boolean> = _hasMore
    val hasMore: LiveData<Boolean> @JvmName("hasMoreData") get() = _hasMore

    fun refresh(){
        curPage = 1
        _hasMore.value = true
        loadData()
    }

    fun loadMore(){
        curPage++
        loadData()
    }

    fun noMoreData(){
        _hasMore.value = false
        // Example: if page 2 comes back empty, curPage returns to 1 and hasMore is false until the
        // next refresh.
        if(curPage > 1){
            curPage--
        }
    }


    private fun loadData(){
        // Passes null for the city and true for the list flag, which is the opposite of
        // CompetitionViewModel.
        mRepository.getCompetitionList(curPage, null, true, requestLoadData, _competitionListData)
    }
}
