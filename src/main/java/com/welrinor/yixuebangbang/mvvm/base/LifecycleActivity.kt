package com.welrinor.yixuebangbang.mvvm.base

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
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
        mViewModel.loadState.observe(this, stateObserver)
        dataObserver()
    }

    private val stateObserver = Observer<State> {
        when (it.code) {
            StateType.SUCCESS -> showSuccess()
            StateType.LOADING -> showLoading()
            StateType.EMPTY -> showEmpty()
            StateType.NETWORK -> loadService.showCallback(ErrorCallback::class.java)
            else -> showError(it.msg)
        }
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
