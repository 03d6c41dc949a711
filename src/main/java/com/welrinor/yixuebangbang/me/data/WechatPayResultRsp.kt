/*
 * Carries a payment result code and its message alongside BaseResponse's fields.
 */
package com.welrinor.yixuebangbang.me.data

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class WechatPayResultRsp(val pay_res : Int,val pay_res_msg : String) : BaseResponse() {
}
