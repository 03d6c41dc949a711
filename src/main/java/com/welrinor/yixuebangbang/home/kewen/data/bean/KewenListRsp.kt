/*
 * Response extending BaseResponse whose ml_list of KeTang may be null, so callers must check it
 * before iterating.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class KewenListRsp(val ml_list: List<KeTang>?) : BaseResponse()
