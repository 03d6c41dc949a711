package com.welrinor.yixuebangbang.home.ketang.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.home.data.bean.VideoBean
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.PostureCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

/**
 * Loads a posture course for a grade and term, and turns a lesson chosen from either of its two
 * lists into a video to play. getCourse skips the fetch when the grade-semester key equals the
 * last one requested. selectWriteWordAt reads wbzz_kc_list and selectBaseWordAt reads
 * jcjx_kc_list. Each clears the other's index, so at most one list has a selection. Both play the
 * lesson point's ybks_zhuanke_url when it is non-empty, and otherwise ybks_weike_url.
 */
class PostureCourseViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {
    private var _courseData = MutableLiveData<PostureCourseRsp>()
    val courseData = _courseData

    private val _playingVideo = MutableLiveData<VideoBean>()
    val playingVideo = _playingVideo

    /**
     * Starts empty, so the first getCourse always fetches. Grade 2 and semester 1 give the key
     * "21".
     */
    private var gradeTerm: String = ""
    fun getCourse(grade: Int, semester: Int) {
        val newGradeTerm = grade.toString() + semester
        if (newGradeTerm == gradeTerm) {
            return
        }
        gradeTerm = newGradeTerm
        mRepository.getPostureCourse( gradeTerm, _courseData);
    }

    private var _courseIndex: Int = -1
    val courseIndex: Int
        get() = _courseIndex
    /**
     * Records the index only. Unlike the two word selectors, it plays nothing.
     */
    fun selectCoursedAt(index: Int) {
        if (_courseIndex == index) {
            return
        }
        _courseIndex = index
    }
    private var _writeWordIndex: Int = -1
    val writeWordIndex: Int
        get() = _writeWordIndex
    fun selectWriteWordAt(index: Int) {
        if (_writeWordIndex == index) {
            return
        }
        _writeWordIndex = index
        _baseIndex = -1
        // Acts only after courseData holds a value. The index must be within wbzz_kc_list.
        _courseData.value?.let {
            val course = it.wbzz_kc_list[index]
            val point = course.point
            // A lesson without a point still updates the index but posts no video.
            if (point != null) {
                // If ybks_zhuanke_url is null or "", the weike URL is used. Otherwise the zhuanke
                // URL wins.
                val url =
                    if (point.ybks_zhuanke_url?.isNotEmpty() == true) point.ybks_zhuanke_url else point.ybks_weike_url
                val video = VideoBean(point.point, url)
                _playingVideo.postValue(video)
            }
        }
    }
    private var _baseIndex: Int = -1
    val baseIndex: Int
        get() = _baseIndex
    fun selectBaseWordAt(index: Int) {
        if (_baseIndex == index) {
            return
        }
        _baseIndex = index
        _writeWordIndex = -1
        // Same flow as selectWriteWordAt, but over jcjx_kc_list.
        _courseData.value?.let {
            val course = it.jcjx_kc_list[index]
            val point = course.point
            if (point != null) {
                val url =
                    if (point.ybks_zhuanke_url?.isNotEmpty() == true) point.ybks_zhuanke_url else point.ybks_weike_url
                val video = VideoBean(point.point, url)
                _playingVideo.postValue(video)
            }
        }
    }
}
