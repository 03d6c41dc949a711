/*
 * Hands out the ApiService, fetched afresh from RetrofitHolder's client on each read.
 */
package com.welrinor.yixuebangbang.di

import com.welrinor.yixuebangbang.data.net.ApiService
import com.welrinor.yixuebangbang.data.net.RetrofitHolder

object AppInjector {
    val apiService: ApiService get() = RetrofitHolder.apiClient().server
}
