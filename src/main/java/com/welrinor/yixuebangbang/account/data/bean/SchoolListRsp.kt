/*
 * Holds a school list response; shared response fields come from BaseResponse.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class SchoolListRsp(
        val school_list : List<SchoolBean>
):BaseResponse()
