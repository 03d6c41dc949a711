/*
 * Response wrapper whose py_info is nullable, so an entry may be absent.
 */
package com.welrinor.yixuebangbang.home.word.data

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class PinYingInfoRsp(val py_info : PinYingInfo?) : BaseResponse()
