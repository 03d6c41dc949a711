/*
 * Holds the prepay result fields and the parameters a WeChat Pay request takes.
 */
package com.welrinor.yixuebangbang.me.data

import com.google.gson.annotations.SerializedName
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

/**
 * The package key is mapped through SerializedName because package is a Kotlin keyword.
 */
class WechatPayRsp(val user_id : Int, val fee: Int, val time_limit: Int, val prepay_res:Int,
val prepay_res_msg: String, val appid:String,val partnerid:String,val prepayid:String,@SerializedName("package") val packag:String,val noncestr:String,val timestamp:String,val sign:String) : BaseResponse() {
}
