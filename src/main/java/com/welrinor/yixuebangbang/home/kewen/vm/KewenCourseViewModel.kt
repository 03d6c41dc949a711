/*
 * Holds one course's detail and one word's meaning for a screen. getCourse and getWordDetail each
 * hand the repository a MutableLiveData to fill, and songduListData follows the course detail. It
 * re-derives its list each time a new course arrives while it is observed.
 */
package com.welrinor.yixuebangbang.home.kewen.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

open class KewenCourseViewModel(application: Application) :
    BaseViewModel<KewenRepository>(application) {
    private var _kewenCourseData = MutableLiveData<KewenCourseRsp>()
    val kewenCourseData: MutableLiveData<KewenCourseRsp>
        get() = _kewenCourseData

    /**
     * Transformations.map recomputes only while songduListData has an active observer, reading
     * kc.songdu_list from each new course response.
     */
    val songduListData: LiveData<List<SongDu>> = Transformations.map(kewenCourseData) {
        it.kc.songdu_list
    }

    fun getCourse(courseNum: String) {
        mRepository.getKewenDetail(courseNum, _kewenCourseData)
    }

    //词义信息
    private var _wordInfoData = MutableLiveData<WordInfoRsp>()
    val wordInfoData: MutableLiveData<WordInfoRsp>
        get() = _wordInfoData

    fun getWordDetail(word: String) {
        // The wordInfoData getter returns _wordInfoData, so the repository writes into the same
        // holder that observers watch.
        mRepository.getWordDetail(word, wordInfoData)
    }

    fun getPingyinInfo(pingyin:String) {

    }
}
