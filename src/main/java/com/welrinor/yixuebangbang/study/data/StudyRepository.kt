package com.welrinor.yixuebangbang.study.data

import androidx.lifecycle.MutableLiveData
import com.welrinor.yixuebangbang.common.net.ApiRepository
import com.welrinor.yixuebangbang.mvvm.common.State

/**
 * loadState comes from the caller, so load updates reach the LiveData that the caller observes.
 */
class StudyRepository(val loadState: MutableLiveData<State>) : ApiRepository()
