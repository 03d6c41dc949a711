/*
 * Gives a fragment its view-model and routes that view-model's loadState to the LoadSir page. The
 * view-model is created in onCreate unless one was assigned earlier. The state observer is
 * attached for each new view, and subclasses add their own observers in dataObserver through
 * initView.
 */
package com.welrinor.yixuebangbang.mvvm.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.welrinor.yixuebangbang.mvvm.common.callback.EmptyCallback
import com.welrinor.yixuebangbang.mvvm.common.callback.LoadingCallback
import com.welrinor.yixuebangbang.utils.toast

/**
 * A BaseFragment with its view-model VM: the one handed in (newInstance shares the activity's),
 * or its own, made in onCreate. Its loadState drives the LoadSir page as in LifecycleActivity.
 */
abstract class LifecycleFragment<VM : BaseViewModel<*>> : BaseFragment() {

    lateinit var mViewModel: VM

    abstract fun dataObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A view-model assigned before onCreate, such as an activity's shared one, is kept rather
        // than replaced.
        if (!::mViewModel.isInitialized) {
            mViewModel = ViewModelProvider(this).get(typeArgument<VM>(javaClass))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner, so the observer ends with the view and a recreated view
        // registers a fresh one, with no duplicates.
        mViewModel.loadState.observe(viewLifecycleOwner, Observer {
            showState(it, loadService, ::showSuccess, ::showLoading, ::showEmpty, ::showError)
        })
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initView() {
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
        // An empty message shows nothing, and the page is left as it was.
        if (msg.isNotEmpty()) toast(msg)
    }
}
