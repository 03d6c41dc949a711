/*
 * Response extending BaseResponse that carries a KewenCourse in kc, with a var courseNum that can
 * be set after construction.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class KewenCourseRsp(var courseNum: String = "", val kc: KewenCourse) : BaseResponse()
