/*
 * Response extending BaseResponse with a shengzi_list of AIWriteWord entries that may be null.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.home.XieZi.data.AIWriteWord
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class AIWritePageInfoRsp (val shengzi_list: List<AIWriteWord>?): BaseResponse() {
}
