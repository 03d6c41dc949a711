/*
 * Loads number lessons, pinyin lessons and a grade-and-term course list through the repository
 * into LiveData, and turns a chosen number or pinyin entry into a video for playback.
 * getCourseList builds a key from grade and semester and skips the request when the key matches
 * the last one. Number and pinyin selections exclude each other: choosing one resets the other's
 * index to -1. A selection only posts a video when the matching LiveData already holds loaded
 * data.
 */
package com.welrinor.yixuebangbang.home.ketang.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.home.data.bean.VideoBean
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.NumCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.PinYinCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State

class NumAndPYViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    val requestLoadData = MutableLiveData<State>()

    private var _pinYinData = MutableLiveData<PinYinCourseRsp>()
    val pinYinData = _pinYinData

    private var _numData = MutableLiveData<NumCourseRsp>()
    val numData = _numData

    private var _courseListData = MutableLiveData<KewenListRsp>()
    val courseListData = _courseListData

    private val _playingVideo = MutableLiveData<VideoBean>()
    val playingVideo = _playingVideo

    /**
     * Key of the last requested grade and term. It starts empty, so the first call always fetches.
     * For example, grade 3 and semester 1 give "31".
     */
    private var gradeTerm: String = ""
    fun getCourseList(grade: Int, semester: Int) {
        val newGradeTerm = grade.toString() + semester
        if (newGradeTerm == gradeTerm) {
            return
        }
        gradeTerm = newGradeTerm
        mRepository.getShufaList(gradeTerm, 0x001b, _courseListData);
    }

    fun getPinYinList() {
        mRepository.getAllPinYin( _pinYinData, requestLoadData)
    }

    fun getNumList() {
        mRepository.getAllNumber( _numData, requestLoadData)
    }

    /**
     * An index of -1 means nothing is selected. selectCoursedAt only records the index and posts
     * no video.
     */
    private var _courseIndex: Int = -1
    val courseIndex: Int
        get() = _courseIndex
    fun selectCoursedAt(index: Int) {
        if (_courseIndex == index) {
            return
        }
        _courseIndex = index
    }

    private var _numIndex: Int = -1
    val numIndex: Int
        get() = _numIndex
    fun selectNumAt(index: Int) {
        if (_numIndex == index) {
            return
        }
        _numIndex = index
        // Clears the pinyin selection so that only one of the two lists shows a chosen item.
        _pinYinIndex = -1
        // If the numbers have not loaded yet, the index still changes but nothing is played. The
        // index must lie within shuzi_list, or the lookup throws.
        _numData.value?.let {
            val course = it.shuzi_list[index]
            val resPath = course.write_url
            // The digit becomes text for the title, so shuzi 7 gives "7", and write_url is the
            // source.
            val video = VideoBean(course.shuzi.toString(), resPath)
            // postValue lets this run from any thread. Observers get the video later on the main
            // thread.
            _playingVideo.postValue(video)
        }
    }

    private var _pinYinIndex: Int = -1
    val pinYinIndex: Int
        get() = _pinYinIndex
    fun selectPinYinAt(index: Int) {
        if (_pinYinIndex == index) {
            return
        }
        _pinYinIndex = index
        // Mirrors selectNumAt: the number selection is cleared before the pinyin entry is played.
        _numIndex = -1
        _pinYinData.value?.let {
            val course = it.py_list[index]
            val resPath = course.write_url
            val video = VideoBean(course.pinyin, resPath)
            _playingVideo.postValue(video)
        }
    }

}
