/*
 * Extends BaseResponse with one required WordInfo in sz_info; as a plain class, instances compare
 * by reference.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class WordInfoRsp (val sz_info: WordInfo): BaseResponse()
