/*
 * Response pairing an ml_list of KeTang items with a kbc_kc_list of LangDuCourse entries.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class MouthCourseRsp (
    val ml_list: List<KeTang>,
    val kbc_kc_list: List<LangDuCourse>
    ): BaseResponse()
