package com.welrinor.yixuebangbang.data.model

/**
 * 获取验证码
 */
data class GetVerifyCodeRsp(
    val send_res: Int, // 0，失败，1成功
    val send_res_msg: String,
    val verify_code: String,//验证码
)
