/*
 * Response whose shuzi_list NumAndPYViewModel.selectNumAt indexes to pick the video to play.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class NumCourseRsp (val shuzi_list: List<NumCourse>): BaseResponse() {
}
