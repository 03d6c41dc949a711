/*
 * Fetches lesson detail by course number and derives its recitation list: getCourse hands the
 * private live data to the repository to fill, and songduListData remaps each new value.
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

class TeachTargetViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    private var _kewenCourseData = MutableLiveData<KewenCourseRsp>()

    /**
     * Exposes the mutable instance itself rather than a read-only view, so callers outside can
     * also set values.
     */
    val kewenCourseData = _kewenCourseData

    val songduListData: LiveData<List<SongDu>> = Transformations.map(kewenCourseData) {
        it.kc.songdu_list
    }

    fun getCourse(courseNum: String) {
        mRepository.getKewenDetail(courseNum, _kewenCourseData)
    }
}
