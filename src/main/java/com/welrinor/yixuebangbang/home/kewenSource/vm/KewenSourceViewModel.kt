/*
 * Holds the reading-course detail for the source-text screen: getCourse passes the course number
 * and the private LiveData to the repository, which receives that LiveData to publish into, and
 * observers read it through yueduCourseData.
 */
package com.welrinor.yixuebangbang.home.kewenSource.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.YueduCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

/**
 * 描    述： 课文原文
 */
class KewenSourceViewModel (application: Application) : BaseViewModel<KewenRepository>(application) {
    private var _yueduCourseData = MutableLiveData<YueduCourseRsp>()
    /**
     * Exposes the same object as the private field, typed as MutableLiveData, so outside code can
     * also set its value.
     */
    val yueduCourseData : MutableLiveData<YueduCourseRsp> = _yueduCourseData

    fun getCourse(courseNum : String){
        mRepository.getYueduDetail(courseNum, _yueduCourseData)
    }
}
