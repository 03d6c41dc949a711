/*
 * Holds a set of chosen indexes and one course's details in LiveData. getCourse passes
 * _kewenCourseData to the repository's getKewenDetail, and songduListData maps each value of
 * kewenCourseData to its kc.songdu_list.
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

class TingxieViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    private val _selectedIndexs = mutableSetOf<Int>()
    private val _kewenCourseData = MutableLiveData<KewenCourseRsp>()
    val kewenCourseData = _kewenCourseData

    val selectedIndexs: Set<Int> get() = _selectedIndexs

    /**
     * 选择选中测试的index
     */
    fun selectIndex(index: Int) {
        // Toggles membership, so calling twice with the same index leaves the set as it was.
        if (_selectedIndexs.contains(index)) {
            _selectedIndexs.remove(index)
        } else {
            _selectedIndexs.add(index)
        }
    }

    /**
     * 传入指定课文个数, 全选
     */
    fun selectAll(count: Int) {
        // Adds 0 until count and never removes, so {7} with count 3 becomes {0, 1, 2, 7}; a count
        // of 0 or less adds nothing.
        repeat(count) {
            if (!_selectedIndexs.contains(it)) {
                _selectedIndexs.add(it)
            }
        }
    }

    /**
     * 根据课程编号获取课文详情
     */
    fun getCourse(courseNum: String) {
        mRepository.getKewenDetail(courseNum, _kewenCourseData)
    }

    val songduListData: LiveData<List<SongDu>> = Transformations.map(kewenCourseData) { it.kc.songdu_list }
}
