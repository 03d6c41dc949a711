/*
 * A reusable transformer for Flowable.compose: work is subscribed on the IO scheduler and results
 * are observed on the Android main thread.
 */
package com.welrinor.yixuebangbang.data.net

import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ScHelper {
    fun <T> compose(): FlowableTransformer<T, T> {
        return FlowableTransformer { observable ->
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
