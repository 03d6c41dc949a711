/*
 * Holds a grade-and-term course list and the video chosen from it, for observers. getCourse asks
 * the repository to fill courseData. selectSubCourseAt then reads that list and posts the picked
 * entry's name and URL to playingVideo, so the list must have loaded first. Both selection indexes
 * start at -1, meaning nothing is chosen.
 */
package com.welrinor.yixuebangbang.home.ketang.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.home.data.bean.VideoBean
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.MouthCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class MouthCourseViewModel(
    application: Application
) : BaseViewModel<KewenRepository>(application) {

    private val _courseData = MutableLiveData<MouthCourseRsp>()
    val courseData: MutableLiveData<MouthCourseRsp> = _courseData

    private val _playingVideo = MutableLiveData<VideoBean>()
    val playingVideo: MutableLiveData<VideoBean> = _playingVideo

    private var gradeTerm: String = ""
    private var _courseIndex: Int = -1
    val courseIndex get() = _courseIndex
    private var _subCourseIndex: Int = -1
    val subCourseIndex get() = _subCourseIndex

    fun getCourse(grade: Int, semester: Int) {
        // Grade 3 with semester 1 gives the key "31"; asking again for the same key skips the
        // reload.
        val theGradeTerm = "${grade}${semester}"
        if (theGradeTerm == gradeTerm) {
            return
        }
        gradeTerm = theGradeTerm
        // The new courses have no sub-course selected yet.
        _subCourseIndex = -1
        mRepository.getMouthCourse(gradeTerm, _courseData)
    }

    fun selectCoursedAt(index: Int) {
        if (_courseIndex == index) {
            return
        }
        // The index is only stored; nothing is loaded or posted here.
        _courseIndex = index
    }

    fun selectSubCourseAt(index: Int) {
        if (_subCourseIndex == index) {
            return
        }
        // The index is stored even when no list has loaded yet, and in that case nothing is
        // posted.
        _subCourseIndex = index
        courseData.value?.let {
            it.kbc_kc_list[index].let { course ->
                val videoUrl = course.video_url
                val video = VideoBean(course.video_name, videoUrl)
                _playingVideo.postValue(video)
            }
        }
    }
}
