/*
 * Lazy-loaded fragment that only supplies its layout resource, with no view setup of its own in
 * initViewBind.
 */
package com.welrinor.yixuebangbang.home.shufa

import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.base.LazyLoadBaseFragment
import com.welrinor.yixuebangbang.databinding.ActivityShufaBinding

/**
 * 描    述：书法
 */
class ShufaFragment : LazyLoadBaseFragment<ActivityShufaBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_shufa
    }

    override fun initViewBind() {

    }
}
