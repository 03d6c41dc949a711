package com.welrinor.yixuebangbang.study.data.response

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.study.data.bean.CompetitionJoinInfo

/**
 * The user's entry in a competition, with its review result (work_status, score, comment).
 */
data class GetMatchScoreRsp(
    val score: CompetitionJoinInfo
) : BaseResponse()
