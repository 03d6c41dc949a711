/*
 * Base Flowable subscriber. onSubscribe calls the start hook and then requests items, each item
 * goes to onSuccess, and any error becomes onFail with SERVER_ERROR and a fixed message.
 */
package com.welrinor.yixuebangbang.data.net

import io.reactivex.FlowableSubscriber
import org.reactivestreams.Subscription

abstract class ApiSubscriber<T> : FlowableSubscriber<T> {
    lateinit var mSub: Subscription

    override fun onSubscribe(s: Subscription) {
        mSub = s
        start()
        // Long.MAX_VALUE asks for unbounded delivery. Because this request comes after start(),
        // that hook always runs before the first onSuccess.
        mSub.request(Long.MAX_VALUE)
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(t: Throwable) {
        // TODO 失败解析
        onFail(ErrorCode.SERVER_ERROR, "服务异常")
    }

    override fun onComplete() {

    }

    open fun start() {

    }

    abstract fun onSuccess(t: T)
    abstract fun onFail(code: ErrorCode, msg: String)
}
