/*
 * Holds the points task list for a screen. getTaskList passes the private holder to MeRepository
 * to fill, and observers read the same instance through pointsTaskList.
 */
package com.welrinor.yixuebangbang.me.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.data.model.PointTaskModel
import com.welrinor.yixuebangbang.data.repository.MeRepository
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class MyPointsViewModel(application: Application) : BaseViewModel<MeRepository>(application)  {
    /**
     * Exposed as mutable through pointsTaskList; getTaskList fills the list.
     */
    private val _pointsTaskList = MutableLiveData<List<PointTaskModel>>()
    val pointsTaskList: MutableLiveData<List<PointTaskModel>> = _pointsTaskList

    fun getTaskList() {
        mRepository.getPointsTaskList(_pointsTaskList)
    }
}
