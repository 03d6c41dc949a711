/*
 * Carries a user in a base response; the user may be null.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class GetUserInfoRsp(
    val user: User?
) : BaseResponse()
