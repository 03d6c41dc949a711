/*
 * Wraps the fragment's inflated layout in a LoadSir load service and returns LoadSir's wrapper as
 * the fragment view. Once the view exists, initView runs and then initData. The retry action calls
 * reLoad, which by default runs initData again.
 */
package com.welrinor.yixuebangbang.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int
    abstract fun initView()

    /**
     * Set in onCreateView; reading it before then throws.
     */
    protected lateinit var loadService : LoadService<*>

    open fun initData() {
    }

    open fun reLoad() {
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout_* attributes are not applied by this call.
        val view = inflater.inflate(getLayoutId(), null)
        loadService = LoadSir.getDefault().register(view) {
            reLoad()
        }
        return loadService.loadLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
