/*
 * Sends user feedback through MeRepository. report writes the request state into requestLoadData
 * and the response into _reportResult. reportSuccess turns each response into true only when
 * handle_res equals Constant.SUCCESS.
 */
package com.welrinor.yixuebangbang.me.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.data.repository.MeRepository
import com.welrinor.yixuebangbang.me.data.UserFeedback
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.Constant
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse

class ReportViewModel(application: Application): BaseViewModel<MeRepository>(application) {

    val requestLoadData = MutableLiveData<State>()

    private val _reportResult = MutableLiveData<BaseResponse>()
    /**
     * Transformations.map runs only while reportSuccess has an active observer, so the view must
     * observe it to receive the outcome.
     */
    val reportSuccess: LiveData<Boolean> = Transformations.map(_reportResult) {
        return@map it.handle_res == Constant.SUCCESS
    }

    /**
     * 问题反馈
     *
     * @param content 反馈内容
     * @param phone 联系方式
     */
    fun report(content: String, phone: String) {
        // The first two arguments are fixed at 0, and phone is passed before content, the reverse
        // of report's own parameter order.
        val feedback = UserFeedback(0, 0, phone, content)
        mRepository.report(feedback, requestLoadData, _reportResult)
    }
}
