/*
 * Code-send response carrying a result code, its message and a verify_code string.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

/**
 * Not a data class, so there is no generated equals, hashCode or copy.
 */
class VerifyCodeRsp(
        val send_res: Int,
        val send_res_msg: String,
        val verify_code: String
) : BaseResponse()
