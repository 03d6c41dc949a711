/*
 * Response holding kc_list of LangDuCourse entries and a mutable courseNum that defaults to empty.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class LangDuCourseRsp (
    var courseNum: String ="",
    val kc_list: List<LangDuCourse>
    ) : BaseResponse() {
}
