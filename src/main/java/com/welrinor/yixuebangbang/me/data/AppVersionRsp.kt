/*
 * Adds the latest_version object to whatever BaseResponse already carries.
 */
package com.welrinor.yixuebangbang.me.data

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class AppVersionRsp(val latest_version: AppLastVersionInfo) : BaseResponse(){}
