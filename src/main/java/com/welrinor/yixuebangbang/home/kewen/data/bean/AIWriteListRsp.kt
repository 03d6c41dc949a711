/*
 * Response type extending BaseResponse whose ml_list holds the returned AIWriteListItem entries.
 */
package com.welrinor.yixuebangbang.home.kewen.data.bean

import com.welrinor.yixuebangbang.home.XieZi.data.AIWriteListItem
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class AIWriteListRsp (val ml_list: List<AIWriteListItem>): BaseResponse() {
}
