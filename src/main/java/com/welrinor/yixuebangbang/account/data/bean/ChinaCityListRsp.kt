/*
 * Wraps a list of city entries in the shared base response type.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class ChinaCityListRsp(
    val city_list: List<ChinaCityBean>
) : BaseResponse()
