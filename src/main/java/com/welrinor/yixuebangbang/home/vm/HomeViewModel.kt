/*
 * Home screen data: the repository fills a private recommendation response and a public city-list
 * LiveData, and recommendListData exposes only the video list of each response.
 */
package com.welrinor.yixuebangbang.home.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityListRsp
import com.welrinor.yixuebangbang.home.data.bean.RecommendVideo
import com.welrinor.yixuebangbang.home.data.bean.RecommendVideoRsp
import com.welrinor.yixuebangbang.home.data.repository.HomeRepository
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

/**
 * 描    述：课堂
 */
class HomeViewModel (application: Application) : BaseViewModel<HomeRepository>(application) {
    private var _recommendVideoData  = MutableLiveData<RecommendVideoRsp>()
    /**
     * The map runs each time the response changes while recommendListData has an active observer,
     * so each response yields its video_list.
     */
    val recommendListData : LiveData<List<RecommendVideo>> = Transformations.map(_recommendVideoData) {
        return@map it.video_list
    }

    /**
     * Unlike the recommendation data, this LiveData is public and mutable and is handed to the
     * repository directly.
     */
    val cityListData = MutableLiveData<ChinaCityListRsp>()

    fun getRecommendList(){
        mRepository.getRecommendList(_recommendVideoData)
    }

    fun getChinaCityList(){
        mRepository.getChinaCityList(cityListData)
    }
}
