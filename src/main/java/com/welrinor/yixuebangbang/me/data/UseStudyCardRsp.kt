/*
 * Response body holding a study card use result code and message.
 */
package com.welrinor.yixuebangbang.me.data

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class UseStudyCardRsp(
    val use_card_res:Int,
    val use_card_res_msg:String
) : BaseResponse()
