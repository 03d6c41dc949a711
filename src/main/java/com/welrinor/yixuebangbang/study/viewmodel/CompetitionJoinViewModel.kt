/*
 * Gathers what a competition sign-up screen needs: the match id, a chosen class, the school list
 * for a city and the class list, then sends the join request. Each load hands the repository a
 * state LiveData and a raw response LiveData. Public LiveData fields then map those responses to
 * the inner lists or the join info. setupMatch should run before joinMatch, because the id starts
 * at 0 and is passed on unchanged.
 */
package com.welrinor.yixuebangbang.study.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.account.data.bean.ClassesBean
import com.welrinor.yixuebangbang.account.data.bean.ClassesListRsp
import com.welrinor.yixuebangbang.account.data.bean.GradeClassesBean
import com.welrinor.yixuebangbang.account.data.bean.MatchSchoolBean
import com.welrinor.yixuebangbang.account.data.bean.MatchSchoolListRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.study.data.StudyRepository
import com.welrinor.yixuebangbang.study.data.bean.CompetitionJoinInfo
import com.welrinor.yixuebangbang.study.data.bean.JoinMatchUserBean
import com.welrinor.yixuebangbang.study.data.response.JoinMatchRsp

class CompetitionJoinViewModel (application: Application) : BaseViewModel<StudyRepository>(application) {
    private var _matchId = 0
    private var _selectedClasses: ClassesBean? = null
    private var _joinUser: JoinMatchUserBean? = null

    val requestLoadData = MutableLiveData<State>()

    private val _joinMatchData = MutableLiveData<JoinMatchRsp>()
    /**
     * Exposes only join_info of each join response. It is recomputed whenever the repository posts
     * to _joinMatchData and the result is observed.
     */
    val joinMatchInfo: LiveData<CompetitionJoinInfo> = Transformations.map(_joinMatchData){
        return@map it.join_info
    }

    private val _schoolListData = MutableLiveData<MatchSchoolListRsp>()
    val schoolList: LiveData<List<MatchSchoolBean>> = Transformations.map(_schoolListData){
        return@map it.schools
    }

    private val _classesListData = MutableLiveData<ClassesListRsp>()
    val classesList: LiveData<List<GradeClassesBean>> = Transformations.map(_classesListData){
        return@map it.default_class_list
    }


    fun setupMatch(matchId: Int){
        _matchId = matchId
    }

    fun getMatchId(): Int{
        return _matchId
    }
    /**
     * The JvmName avoids a JVM signature clash with getMatchId.
     */
    val matchId: Int @JvmName("matchIdValue") get() = _matchId

    fun selectedClasses(classes: ClassesBean){
        _selectedClasses = classes
    }

    /**
     * Stays null until selectedClasses has been called.
     */
    fun getClassesName(): String? {
        return _selectedClasses?.fullName
    }
    val classesName: String? @JvmName("classesNameValue") get() = _selectedClasses?.fullName

    /**
     * Keeps the user bean in _joinUser before sending the request. Progress is reported on
     * requestLoadData, and the response lands in _joinMatchData.
     */
    fun joinMatch (joinMatchUserBean: JoinMatchUserBean){
        _joinUser = joinMatchUserBean
        mRepository.joinMatch(_matchId, joinMatchUserBean, requestLoadData, _joinMatchData)
    }

    fun loadSchoolList(cityCode: String){
        // Unlike the join and class loads, this one reports through the inherited loadState
        // instead of requestLoadData.
        mRepository.getMatchSchoolList(cityCode, loadState, _schoolListData)
    }

    fun loadClassesList(){
        // Takes no school or city argument. The response reaches classesList through its
        // default_class_list field.
        mRepository.getClassesList(requestLoadData, _classesListData)
    }
}
