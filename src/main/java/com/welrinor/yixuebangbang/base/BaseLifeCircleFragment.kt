package com.welrinor.yixuebangbang.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * A fragment whose layout is a data-binding layout: binding is made in onCreateView and follows
 * the view's lifecycle, so LiveData bound in the layout updates its views; initViewBind runs once
 * the view exists.
 */
abstract class BaseLifeCircleFragment<VB : ViewDataBinding> : Fragment() {

    lateinit var binding: VB

    abstract fun getLayoutId(): Int

    abstract fun initViewBind()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.lifecycleOwner = viewLifecycleOwner
        initViewBind()
    }
}
