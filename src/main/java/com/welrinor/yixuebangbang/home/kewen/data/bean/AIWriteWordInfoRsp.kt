/*
 * Response extending BaseResponse that carries a single non-null AIWriteWord in sz_info.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.home.XieZi.data.AIWriteWord
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class AIWriteWordInfoRsp (val sz_info: AIWriteWord): BaseResponse() {
}
