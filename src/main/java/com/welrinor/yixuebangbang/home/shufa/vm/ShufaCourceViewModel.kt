/*
 * Holds the calligraphy course detail: getCourse forwards the course number, the KetangType and
 * the private LiveData to the repository, and screens observe the result through shufaCourseData,
 * which is the same object.
 */
package com.welrinor.yixuebangbang.home.shufa.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

/**
 * 描    述：书法
 */
class ShufaCourceViewModel (application: Application) : BaseViewModel<KewenRepository>(application) {
    private var _shufaCourseData = MutableLiveData<ShufaCourseRsp>()
    val shufaCourseData : MutableLiveData<ShufaCourseRsp> = _shufaCourseData

    /**
     * The KetangType goes to the repository together with the number, so the same course number
     * can be requested under different types.
     */
    fun getCourse(courseNum : String, ketangType: KetangType){
        mRepository.getShufaDetail(courseNum, ketangType, _shufaCourseData)
    }
}
