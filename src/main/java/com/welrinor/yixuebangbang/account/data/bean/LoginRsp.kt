/*
 * Carries a login result code, its message and a user in a base response.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class LoginRsp(
    val login_res_msg: String,
    val login_res: Int,
    val user: User
) : BaseResponse()
