/*
 * Loads the lesson list for a grade and term and exposes it with entries lacking a course number
 * removed. It fetches lesson detail, reads cached detail, and tracks which list entry is selected.
 * Positions passed to getLocalCourse and selectedKewen index the filtered list, not the raw
 * response.
 */
package com.welrinor.yixuebangbang.home.kewen.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenListRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class KewenViewModel(application: Application) :
    BaseViewModel<KewenRepository>(application) {
    private val curSelectedType = KewenType.Outline
    private var _keWenListData = MutableLiveData<KewenListRsp>()
    /**
     * Runs only while observed. A null ml_list becomes an empty list, and items with an empty
     * course_num are dropped, so three items with one empty course_num leave two.
     */
    val keWenListData: LiveData<List<KeTang>> = Transformations.map(_keWenListData) {
        if (it.ml_list == null) //it为KewenListRsp
        {
            emptyList()
        } else {
            it.ml_list.filter { item ->
                item.course_num.isNotEmpty()
            }
        }
    }

    //课文信息
    private var _courseData = MutableLiveData<KewenCourseRsp>()
    val courseData: MutableLiveData<KewenCourseRsp>
        get() = _courseData

    fun getCourse(courseNum: String) {
        mRepository.getKewenDetail(courseNum, courseData)
    }

    /**
     * 获取缓存的课文信息
     */
    fun getLocalCourse(position: Int): KewenCourseRsp? {
        // This value stays null until the mapped list has been observed and filled, and then the
        // method returns null. A position outside the list throws from get.
        val kewenData = keWenListData.value
        val kewenItemData = kewenData?.get(position)
        kewenItemData?.apply {
            return mRepository.getLocalKewenDetail(course_num)
        }
        return null
    }


    fun getKewenList(grade: Int, semester: Int) {
        // Grade and semester are joined as text, so grade 3 with semester 1 gives "31" and grade
        // 10 with semester 2 gives "102".
        val gradeTerm = "$grade${semester}"
        mRepository.getKewenList(gradeTerm, _keWenListData)
    }

    /**
     * 课文列表中被选中的index
     */

    private var _selectedKewenIndex = -1
    /**
     * The first call only records the position and marks nothing. Later calls clear the flag on
     * the previously selected entry and set it on the new one in the current filtered list, so
     * both positions must be in range.
     */
    fun selectedKewen(position: Int) {
        if (_selectedKewenIndex >= 0) {
            val kewenData = keWenListData.value
            kewenData?.apply {
                kewenData.get(_selectedKewenIndex).isSelected = false
                kewenData.get(position).isSelected = true
            }
        }
        _selectedKewenIndex = position
    }
}
