/*
 * Holds two independent lookups, one by word and one by PinYing string. Each passes its key to the
 * repository together with its own LiveData holder. The two calls share no state and can be made
 * in any order.
 */
package com.welrinor.yixuebangbang.home.word.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.word.data.PinYingInfoRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class WordDetalViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {
    private var _wordInfoData = MutableLiveData<WordInfoRsp>()
    /**
     * Public aliases such as this one are the same objects the repository receives.
     */
    val wordInfoData: MutableLiveData<WordInfoRsp> = _wordInfoData
    private var _pinYingInfoData = MutableLiveData<PinYingInfoRsp>()
    val pinYingInfoData: MutableLiveData<PinYingInfoRsp> = _pinYingInfoData

    fun getWordDetail(word: String) {
            mRepository.getWordDetail(word, _wordInfoData)
    }

    fun getPinYingDetail(pinYing: String) {
        mRepository.getPinYingDetail(pinYing, _pinYingInfoData)
    }
}
