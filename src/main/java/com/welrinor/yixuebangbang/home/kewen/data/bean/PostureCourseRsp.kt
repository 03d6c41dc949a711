package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

//"ml_list": [],
//"wbzz_kc_list": [],
// "jcjx_kc_list": []
class PostureCourseRsp (
  val ml_list: List<KeTang>,
  val wbzz_kc_list: List<PostureCourse>,
  val jcjx_kc_list: List<PostureCourse>
) : BaseResponse()
