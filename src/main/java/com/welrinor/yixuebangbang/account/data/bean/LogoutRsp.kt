/*
 * Adds no fields of its own to the base response it extends.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class LogoutRsp : BaseResponse()
