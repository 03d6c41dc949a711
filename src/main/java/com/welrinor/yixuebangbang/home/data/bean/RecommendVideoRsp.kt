/*
 * Response listing recommended videos, extending the shared BaseResponse type.
 */
package com.welrinor.yixuebangbang.home.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class RecommendVideoRsp(
    val video_list: List<RecommendVideo>
) : BaseResponse()
