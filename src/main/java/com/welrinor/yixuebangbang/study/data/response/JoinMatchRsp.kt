package com.welrinor.yixuebangbang.study.data.response

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.study.data.bean.CompetitionJoinInfo

/**
 * The entry the server made for the user.
 */
data class JoinMatchRsp(
    val join_info: CompetitionJoinInfo
) : BaseResponse()
