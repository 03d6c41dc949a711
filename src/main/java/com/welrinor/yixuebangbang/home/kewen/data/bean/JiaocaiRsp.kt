/*
 * Extends BaseResponse with a read-only list of JiaoCai entries.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class JiaocaiRsp(
    val jc_list: List<JiaoCai>
) : BaseResponse()
