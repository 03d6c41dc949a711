/*
 * Forwards a word lookup to the KewenRepository held by the base class, passing the holder that
 * wordInfoData also exposes.
 */
package com.welrinor.yixuebangbang.home.word.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class SearchWordViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {
    private var _wordInfoData = MutableLiveData<WordInfoRsp>()
    /**
     * Same instance as the private field, so callers can also set values on it.
     */
    val wordInfoData: MutableLiveData<WordInfoRsp> = _wordInfoData

    fun searchWord(word: String) {
        mRepository.getWordDetail(word, _wordInfoData)
    }
}
