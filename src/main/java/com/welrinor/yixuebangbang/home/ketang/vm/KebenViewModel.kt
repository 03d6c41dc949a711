/*
 * Loads a course's detail through the repository into LiveData and derives its recitation list
 * from it, refreshed on every new detail.
 */
package com.welrinor.yixuebangbang.home.ketang.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class KebenViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    private val _kewenCourseData = MutableLiveData<KewenCourseRsp>()
    val kewenCourseData = _kewenCourseData

    //课文详情中的诵读列表
    val songduListData: LiveData<List<SongDu>> = Transformations.map(kewenCourseData) { kewenCourseData ->
        kewenCourseData.kc.songdu_list
    }

    fun getCourse(courseNum: String) {

        // The repository receives the private LiveData to fill with the result, so
        // songduListData's mapping runs each time a value arrives here.
        mRepository.getKewenDetail(courseNum, _kewenCourseData)
    }
}
