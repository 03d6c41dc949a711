package com.welrinor.yixuebangbang.mvvm.base

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.kingja.loadsir.core.LoadService
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.callback.EmptyCallback
import com.welrinor.yixuebangbang.mvvm.common.callback.ErrorCallback
import com.welrinor.yixuebangbang.mvvm.common.callback.LoadingCallback
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.toast

/**
 * A BaseActivity with its view-model VM, made on first use, whose loadState drives the LoadSir
 * page: SUCCESS shows the content, ERROR toasts the server's message, NETWORK shows the retry page.
 */
abstract class LifecycleActivity<VM : BaseViewModel<*>> : BaseActivity() {

    @get:JvmName("viewModel")
    val mViewModel: VM by lazy { ViewModelProvider(this).get(typeArgument<VM>(javaClass)) }

    fun getMViewModel(): VM = mViewModel

    abstract fun dataObserver()

    override fun initView() {
        mViewModel.loadState.observe(this, Observer {
            showState(it, loadService, ::showSuccess, ::showLoading, ::showEmpty, ::showError)
        })
        dataObserver()
    }

    open fun showSuccess() {
        loadService.showSuccess()
    }

    open fun showLoading() {
        loadService.showCallback(LoadingCallback::class.java)
    }

    open fun showEmpty() {
        loadService.showCallback(EmptyCallback::class.java)
    }

    open fun showError(msg: String) {
        if (msg.isNotEmpty()) toast(msg)
    }
}

/**
 * Shows [state] on a screen's LoadSir [page]: the content, the loading or empty page, the retry
 * page for a network failure, or the server's message for an error.
 */
internal fun showState(
    state: State, page: LoadService<*>, success: () -> Unit, loading: () -> Unit, empty: () -> Unit, error: (String) -> Unit
) = when (state.code) {
    StateType.SUCCESS -> success()
    StateType.LOADING -> loading()
    StateType.EMPTY -> empty()
    StateType.NETWORK -> page.showCallback(ErrorCallback::class.java)
    else -> error(state.msg)
}
