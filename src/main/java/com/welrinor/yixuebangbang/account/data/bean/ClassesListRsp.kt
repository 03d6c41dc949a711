/*
 * Response body carrying a flat list of classes, each tagged with grade_id.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class ClassesListRsp(
    val default_class_list: MutableList<GradeClassesBean>
):BaseResponse()
