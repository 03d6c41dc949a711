/*
 * Extends BaseResponse with a read-only course list and a mutable courseNum that callers may omit
 * at construction.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class YueduCourseRsp (
    var courseNum:String = "" ,
    val kc_list: List<YueduCourse>
) : BaseResponse()
