/*
 * Carries the package list and a mutable courseNum that has a default.
 */
package com.welrinor.yixuebangbang.me.data

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class VipPackageRsp(var courseNum: String = "",
               val vip_package_list: List<VipPackage>) : BaseResponse() {
}
