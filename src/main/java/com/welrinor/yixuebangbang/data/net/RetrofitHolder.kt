/*
 * A process-wide holder. Its init block builds one OkHttpClient, which gets a logging interceptor
 * only in debug builds. apiClient() creates the ApiRetrofitClient on first use and caches it for
 * later calls.
 */
package com.welrinor.yixuebangbang.data.net

import com.welrinor.yixuebangbang.constant.DeveloperConfig
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object RetrofitHolder {
    /**
     * The value is in seconds and applies to both connect and read. The write timeout keeps
     * OkHttp's default.
     */
    private const val DEFAULT_TIMEOUT = 15L
    private var client: ApiRetrofitClient? = null
    private val mOkHttpClient: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

        if(DeveloperConfig.isDebug) {
            builder.addInterceptor(LoggerInterceptor())
        }

        mOkHttpClient = builder.build()
    }

    fun apiClient(): ApiRetrofitClient {
        // The first call builds the client and stores it. Later calls return that same instance,
        // so the Retrofit service is created only once.
        return client ?: ApiRetrofitClient(mOkHttpClient).also { client = it }
    }
}
