/*
 * Retrofit endpoint declarations. Each method posts a raw RequestBody and gets back a Flowable,
 * which the RxJava2 adapter produces, carrying the Gson-parsed response.
 */
package com.welrinor.yixuebangbang.data.net

import com.welrinor.yixuebangbang.data.model.GetVerifyCodeRsp
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST(GET_PHONE_VERIFY_CODE)
    fun getPhoneVerifyCode(@Body body: RequestBody): Flowable<GetVerifyCodeRsp>

    companion object {
        const val BASE_URL = "https://203.0.113.10/"
        // This is a relative path, so Retrofit resolves it against the base URL set on the
        // builder.
        const val GET_PHONE_VERIFY_CODE = "api/GetPhoneVerifyCode"

    }
}
