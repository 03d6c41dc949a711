/*
 * Response body holding the pinyin lesson list on top of BaseResponse.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class PinYinCourseRsp(
  val py_list : List<PinYinCourse>
) : BaseResponse()
