/*
 * Holds one competition chosen by the screen and fetches the score for that competition's id,
 * exposing only the score part of the response. setupCompetition must run before
 * loadCompetitionScore, because the load does nothing while no competition is set.
 */
package com.welrinor.yixuebangbang.study.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.study.data.StudyRepository
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.data.bean.CompetitionJoinInfo
import com.welrinor.yixuebangbang.study.data.response.GetMatchScoreRsp

class CompetitionDetailViewModel(application: Application) : BaseViewModel<StudyRepository>(application) {
    val requestLoadData = MutableLiveData<State>()

    private var _competition: CompetitionBean? = null
    private val _matchScoreData = MutableLiveData<GetMatchScoreRsp>()
    /**
     * Unwraps the score field of each response posted to _matchScoreData. As a LiveData map, it
     * runs only while matchScore has an active observer.
     */
    val matchScore: LiveData<CompetitionJoinInfo> = Transformations.map(_matchScoreData) {
        return@map it.score
    }

    fun setupCompetition(competition: CompetitionBean) {
        _competition = competition
    }

    fun getCompetition(): CompetitionBean? {
        return _competition
    }
    /**
     * The JvmName keeps this getter from clashing on the JVM with the explicit getCompetition
     * function, which has the same signature.
     */
    val competition: CompetitionBean? @JvmName("competitionValue") get() = _competition

    fun loadCompetitionScore() {
        // While _competition is null, ?.run skips the request entirely and posts nothing.
        _competition?.run {
            mRepository.getCompetitionScore(id,
                loadState,
                _matchScoreData)
        }
    }
}
