/*
 * Holds the selected positions of two separate lists, plus three LiveData results that
 * KewenRepository fills on request. Each get method passes the matching private MutableLiveData to
 * the repository, which writes the response into it. songduListData is derived from the course
 * result by taking kc.songdu_list. The two selection methods return the previous index, or null
 * when nothing changed, so the caller knows which old item to refresh.
 */
package com.welrinor.yixuebangbang.home.XieZi.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.word.data.PinYingInfoRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class XieZiViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    /**
     * Both start at -1 to mean nothing is selected yet, so the first successful selection call
     * returns -1.
     */
    private var _selectedXieziIndex = -1
    private var _selectedRenziIndex = -1

    private var _kewenCourseData: MutableLiveData<KewenCourseRsp> = MutableLiveData()
    val kewenCourseData: MutableLiveData<KewenCourseRsp> = _kewenCourseData

    /**
     * Transformations.map recomputes this only while it has an active observer, each time
     * kewenCourseData emits.
     */
    val songduListData: LiveData<List<SongDu>> = Transformations.map(kewenCourseData) {
        it.kc.songdu_list
    }

    private var _wordInfoData: MutableLiveData<WordInfoRsp> = MutableLiveData()
    val wordInfoData: MutableLiveData<WordInfoRsp> = _wordInfoData

    private var _pinYingInfoData: MutableLiveData<PinYingInfoRsp> = MutableLiveData()
    val pinYingInfoData: MutableLiveData<PinYingInfoRsp> = _pinYingInfoData

    val selectedXieziIndex: Int
        get() = _selectedXieziIndex

    /**
     * Example: with index 2, calling with 5 stores 5 and returns 2; calling with 5 again returns
     * null and leaves the index unchanged.
     */
    fun selectedXieZi(position: Int): Int? {
        val prePos = _selectedXieziIndex
        if (position != prePos) {
            _selectedXieziIndex = position
            return prePos
        }
        return null
    }

    val selectedRenziIndex: Int
        get() = _selectedRenziIndex

    /**
     * Works the same way as selectedXieZi, but on its own index, which is independent of the first
     * list.
     */
    fun selectedRenZi(position: Int): Int? {
        val prePos = _selectedRenziIndex
        if (position != prePos) {
            _selectedRenziIndex = position
            return prePos
        }
        return null
    }

    /**
     * The repository writes into the same LiveData that feeds songduListData, so one call updates
     * both.
     */
    fun getCourse(courseNum: String) {
        mRepository.getKewenDetail(courseNum, _kewenCourseData)
    }

    fun getWordDetail(word: String) {
        mRepository.getWordDetail(word, _wordInfoData)
    }


    fun getPinYingDetail(pinYing: String) {
        mRepository.getPinYingDetail(pinYing, _pinYingInfoData)
    }
}
