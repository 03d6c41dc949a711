package com.welrinor.yixuebangbang.mvvm.http.response

/**
 * The envelope of every answer: handle_res 0 is success, 3 an expired session, any other value an
 * error described by handle_res_msg.
 */
open class BaseResponse {
    val handle_res: Int = 0
    val handle_res_msg: String = ""
}
