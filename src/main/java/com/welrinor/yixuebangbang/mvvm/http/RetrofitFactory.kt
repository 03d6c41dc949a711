/*
 * Holds the single Retrofit client for the API. It uses RxJava2 call adapters and Gson conversion,
 * and it is built lazily on the first getInstance.
 */
package com.welrinor.yixuebangbang.mvvm.http

import com.welrinor.yixuebangbang.data.net.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The Retrofit of the app's API, against the server address.
 */
class RetrofitFactory private constructor() {
    /**
     * serverAddress is read once, when the instance is built. Retrofit rejects a base URL that
     * does not end in "/".
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(serverAddress)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        /**
         * The server: the system property server.address when set, else the app's own address.
         */
        val serverAddress: String
            get() = System.getProperty("server.address") ?: ApiService.BASE_URL

        // The JVM name keeps the property getter from clashing with the getInstance() function
        // below.
        @get:JvmName("instanceValue")
        val instance: RetrofitFactory by lazy { RetrofitFactory() }

        fun getInstance(): RetrofitFactory = instance
    }
}
