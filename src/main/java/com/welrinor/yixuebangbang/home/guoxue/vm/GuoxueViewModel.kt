/*
 * Holds the course data behind a screen: getCourse hands the course number and the private
 * LiveData to the repository, which fills it in, and observers read the result through
 * guoxueCourseData.
 */
package com.welrinor.yixuebangbang.home.guoxue.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.GuoxueCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class GuoxueViewModel(application: Application) :
    BaseViewModel<KewenRepository>(application) {
    private val _guoxueCourseData = MutableLiveData<GuoxueCourseRsp>()

    val guoxueCourseData: MutableLiveData<GuoxueCourseRsp> = _guoxueCourseData

    /**
     * Returns nothing itself, since the response arrives later through _guoxueCourseData.
     */
    fun getCourse(courseNum: String) {
        mRepository.getGuoxueDetail(courseNum, _guoxueCourseData)
    }
}
