package com.welrinor.yixuebangbang.data.net

import com.welrinor.yixuebangbang.utils.LogUtils
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request (method, URL, body) and its answer (code, time taken, body) for debugging.
 */
class LoggerInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readUtf8() } ?: ""
        LogUtils.d(TAG, "--> ${request.method} ${request.url} $body")
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        // peekBody copies the body, so the caller can still read it.
        LogUtils.d(TAG, "<-- ${response.code} ${request.url} (${System.currentTimeMillis() - start} ms) ${response.peekBody(1024 * 1024).string()}")
        return response
    }

    companion object {
        const val TAG = "LoggerInterceptor"
    }
}
