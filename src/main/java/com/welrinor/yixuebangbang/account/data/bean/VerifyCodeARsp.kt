/*
 * Response to a code-send request, with result code and message, phone number, expiry time and
 * sign.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

/**
 * A plain class, not a data class, so equals compares references.
 */
class VerifyCodeARsp(
        val send_res: Int,
        val send_res_msg: String,
        val phone_number: String,
        val expire_time: String,
        val sign: String
) : BaseResponse()
