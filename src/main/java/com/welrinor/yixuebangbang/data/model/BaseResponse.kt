/*
 * Carries a handling result code and its message text.
 */
package com.welrinor.yixuebangbang.data.model

data class BaseResponse(
    val handle_res:Int, //0:失败，1:成,2:加锁
    val handle_res_msg:String
)
