/*
 * Holds the reading-course detail that the repository fetches and turns a chosen kc_list entry
 * into the video to play. getCourse lets the repository fill courseData. selectLangDuAt then reads
 * from that data and posts a VideoBean to playingVideo.
 */
package com.welrinor.yixuebangbang.home.langdu.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.home.data.bean.VideoBean
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.LangDuCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

/**
 * 课程详情viewModel
 */
class LangDuViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

    var courseData: MutableLiveData<LangDuCourseRsp> = MutableLiveData()
        private set

    private val _playingVideo = MutableLiveData<VideoBean>()
    val playingVideo: MutableLiveData<VideoBean> = _playingVideo

    fun getCourse(courseNum: String) {
        mRepository.getLangDuDetail(courseNum, courseData)
    }

    /**
     * 选择里课程
     */
    private var _ldIndex = -1

    val ldIndex: Int
        get() {
            return _ldIndex
        }

    /**
     * Ignores index and only clears the selection, so the next selectLangDuAt call posts a video
     * even for the same index.
     */
    fun selectCourseAt(index: Int) {
        _ldIndex = -1

    }

    fun selectLangDuAt(index: Int) {
        // Repeating the current index does nothing, so the same video is not posted twice.
        if (_ldIndex == index) {
            return
        }
        _ldIndex = index

        courseData.value?.let {
            val langDuCourse = it.kc_list[index]
            val videoBean = VideoBean(langDuCourse.video_name, langDuCourse.video_url)
            _playingVideo.postValue(videoBean)
        }
    }
}
