/*
 * Gives repository subclasses an ApiService that Retrofit builds from RetrofitFactory's instance
 * on its first access in each instance.
 */
package com.welrinor.yixuebangbang.common.net

import com.welrinor.yixuebangbang.mvvm.base.BaseRepository
import com.welrinor.yixuebangbang.mvvm.http.RetrofitFactory

abstract class ApiRepository : BaseRepository() {
    protected val apiService: ApiService by lazy {
        RetrofitFactory.getInstance().create(ApiService::class.java)
    }
}
