/*
 * Carries a registration result code and its message in a base response.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class RegisterRsp(
    val register_res: Int,
    val register_res_msg: String
) : BaseResponse()
