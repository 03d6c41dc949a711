/*
 * Keeps one lazily created StudyRepository per process, which takes its apiService from
 * AppInjector when it is constructed.
 */
package com.welrinor.yixuebangbang.data.repository

import com.welrinor.yixuebangbang.data.net.ApiService
import com.welrinor.yixuebangbang.di.AppInjector

class StudyRepository {

    private val apiService: ApiService = AppInjector.apiService

    companion object {
        const val TAG = "StudyRepository"

        @Volatile
        private var instance: StudyRepository? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: StudyRepository().also { instance = it }
            }
    }
}
