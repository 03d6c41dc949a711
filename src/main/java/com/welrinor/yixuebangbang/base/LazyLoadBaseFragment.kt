package com.welrinor.yixuebangbang.base

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * A BaseLifeCircleFragment for pagers and tabs: initViewBind waits until the view is first
 * resumed, that is, first shown, instead of running in onViewCreated.
 */
abstract class LazyLoadBaseFragment<VB : ViewDataBinding> : BaseLifeCircleFragment<VB>() {
    private var isFirstVisible = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.lifecycleOwner = viewLifecycleOwner
        // A re-created view is bound again at its first resume.
        isFirstVisible = true
    }

    override fun onResume() {
        super.onResume()
        if (isFirstVisible) {
            isFirstVisible = false
            initViewBind()
        }
    }
}
