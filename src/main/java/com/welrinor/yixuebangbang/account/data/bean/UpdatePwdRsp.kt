/*
 * Password-change response: a numeric result code and its message, on top of BaseResponse.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class UpdatePwdRsp(
        val change_res : Int,
        val change_res_msg : String
):BaseResponse()
