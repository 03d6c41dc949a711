package com.welrinor.yixuebangbang.mvvm.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Root of the repositories: keeps their subscriptions so the view-model can drop them when it is
 * cleared.
 */
abstract class BaseRepository {
    private val mCompositeDisposable = CompositeDisposable()

    fun addSubscribe(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    fun unSubscribe() {
        mCompositeDisposable.clear()
    }
}
