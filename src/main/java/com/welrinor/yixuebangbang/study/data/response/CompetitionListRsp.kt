package com.welrinor.yixuebangbang.study.data.response

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean

/**
 * One page of competitions; empty past the last page.
 */
data class CompetitionListRsp(
    val match_list: List<CompetitionBean>
) : BaseResponse()
