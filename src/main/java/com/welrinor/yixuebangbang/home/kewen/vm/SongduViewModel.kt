/*
 * Fetches one course's detail through the repository into kewenCourseData. It exposes that
 * course's songdu_list as songduListData, which Transformations.map recomputes whenever new course
 * data arrives while the list is observed.
 */
package com.welrinor.yixuebangbang.home.kewen.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class SongduViewModel(application: Application) :
    BaseViewModel<KewenRepository>(application) {
    private var _kewenCourseData = MutableLiveData<KewenCourseRsp>()
    val kewenCourseData: MutableLiveData<KewenCourseRsp>
        get() = _kewenCourseData

    val songduListData:LiveData<List<SongDu>> = Transformations.map(kewenCourseData){
        it.kc.songdu_list
    }

    fun getCourse(courseNum: String) {
        // The repository fills _kewenCourseData, the same holder that kewenCourseData returns and
        // the mapping above follows.
        mRepository.getKewenDetail(courseNum, _kewenCourseData)
    }
}
