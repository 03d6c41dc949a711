/*
 * Result of setting an inviter: a numeric result code plus a message.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

data class SetInvitePersonRsp(
    val operate_res:Int,
    val operate_res_msg:String
):BaseResponse()
