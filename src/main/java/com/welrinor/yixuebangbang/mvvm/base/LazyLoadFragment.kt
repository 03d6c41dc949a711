package com.welrinor.yixuebangbang.mvvm.base

/**
 * A LifecycleFragment for pagers: onFragmentFirstVisible runs at its first resume (when its page
 * is first shown), then onFragmentResume / onFragmentPause each time it is shown or left.
 */
abstract class LazyLoadFragment<VM : BaseViewModel<*>> : LifecycleFragment<VM>() {
    private var isFirstVisible = true

    override fun onResume() {
        super.onResume()
        if (isFirstVisible) {
            isFirstVisible = false
            onFragmentFirstVisible()
        }
        onFragmentResume()
    }

    override fun onPause() {
        super.onPause()
        onFragmentPause()
    }

    open fun onFragmentFirstVisible() {
    }

    open fun onFragmentResume() {
    }

    open fun onFragmentPause() {
    }
}
