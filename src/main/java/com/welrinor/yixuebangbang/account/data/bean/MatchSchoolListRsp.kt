/*
 * Response body wrapping the matched schools list alongside the BaseResponse fields.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class MatchSchoolListRsp(
    val schools:MutableList<MatchSchoolBean>
):BaseResponse()
