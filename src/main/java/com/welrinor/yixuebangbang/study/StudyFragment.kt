/*
 * Fragment that inflates frag_study and reports the success state right after the base view setup;
 * it observes no data.
 */
package com.welrinor.yixuebangbang.study

import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment

class StudyFragment : LifecycleFragment<StudyViewModel>() {

    companion object {
        const val TAG = "StudyFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_study
    }

    override fun initView() {
        super.initView()
        showSuccess()
    }

    private fun initEvent() {
    }

    override fun dataObserver() {
    }
}
