/*
 * Adds a required GuoxueCourse and a mutable courseNum, empty by default, to BaseResponse.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class GuoxueCourseRsp(var courseNum: String = "", val kc: GuoxueCourse) : BaseResponse() {

}
