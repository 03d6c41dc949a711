/*
 * Login response whose is_new_user property stays private and is read only through the
 * is_new_user() function.
 */
package com.welrinor.yixuebangbang.account.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class OneKeyLoginRsp(
    val login_res: Int,
    private val is_new_user: Boolean,
    val user: User
):BaseResponse(){
    fun is_new_user(): Boolean = is_new_user
}
