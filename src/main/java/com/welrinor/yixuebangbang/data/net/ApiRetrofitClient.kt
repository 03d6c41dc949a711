/*
 * Creates the app's Retrofit ApiService on top of the OkHttp client it is given. The base URL
 * comes from RetrofitFactory.serverAddress. The RxJava2 adapter lets endpoints return Flowable,
 * and Gson converts the response bodies.
 */
package com.welrinor.yixuebangbang.data.net

import com.google.gson.Gson
import com.welrinor.yixuebangbang.mvvm.http.RetrofitFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiRetrofitClient(okHttpClient: OkHttpClient) {
    private val gson: Gson by lazy { Gson() }

    private val okHttpClient: OkHttpClient = okHttpClient

    /**
     * The service is built once, when the object is constructed. It works only because
     * okHttpClient is declared above it, so that field is already set when this initializer runs.
     */
    var server: ApiService = Retrofit.Builder()
        .client(this.okHttpClient)
        .baseUrl(RetrofitFactory.serverAddress)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
