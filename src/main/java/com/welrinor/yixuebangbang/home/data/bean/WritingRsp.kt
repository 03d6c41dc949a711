/*
 * Response body that carries the zp_list of writing entries on top of BaseResponse.
 */
package com.welrinor.yixuebangbang.home.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class WritingRsp(val zp_list: List<WritingBean>) : BaseResponse();
