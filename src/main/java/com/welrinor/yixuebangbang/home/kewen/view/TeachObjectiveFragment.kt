/*
 * Shows a lesson's teaching objective, key points and difficult points by adding a TextView into
 * each section of the layout. The fragment observes kewenCourseData of the view model handed to
 * newInstance. Each KewenCourseRsp it receives feeds fillData with the kc fields mubiao, zhongdian
 * and nandian. The objective text is always added, while a null key or difficult point hides that
 * section's header instead.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LazyLoadFragment
import com.welrinor.yixuebangbang.utils.dp

class TeachObjectiveFragment : LazyLoadFragment<KewenCourseViewModel>() {

    companion object {

        const val TAG = "TeachObjectiveFragment"

        /**
         * The view model is assigned directly on the new instance rather than through fragment
         * arguments, so callers must create the fragment through this method.
         */
        fun newInstance(viewModel: KewenCourseViewModel): TeachObjectiveFragment = TeachObjectiveFragment().apply {
            mViewModel = viewModel
        }
    }

    override fun initView() {
        // The observer is registered before showSuccess, and LiveData delivers its latest value
        // once the fragment's lifecycle is active.
        dataObserver()
        showSuccess()
    }

    override fun dataObserver() {
        // The fragment itself is the lifecycle owner, so updates stop when it is no longer active.
        mViewModel.kewenCourseData.observe(this, Observer<KewenCourseRsp> {
            fillData(it.kc.mubiao, it.kc.zhongdian, it.kc.nandian)
        })
    }

    /**
     * target is non-null and always gets a TextView; majorPoint and hardPoint are optional and
     * decide whether their sections are shown.
     */
    private fun fillData(target: String, majorPoint: String?, hardPoint: String?) {
        // 教学目标
        val tvTarget = TextView(context).apply {
            text = target
            setTextColor(ContextCompat.getColor(context, R.color.TextColorPrimary))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .also {
                    // Inside apply, a bare context means the TextView's own context, so the
                    // fragment's context is named explicitly and asserted non-null.
                    it.topMargin = this@TeachObjectiveFragment.context!!.dp(18)
                }
        }
        // view!! requires that fillData runs only while the fragment's view exists.
        view!!.findViewById<LinearLayout>(R.id.targetContent).addView(tvTarget)

        majorPoint?.let {
            // 教学重点
            val tvMajorPoint = TextView(context).apply {
                text = majorPoint
                setTextColor(ContextCompat.getColor(context, R.color.TextColorPrimary))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .also {
                        it.topMargin = this@TeachObjectiveFragment.context!!.dp(18)
                    }
            }.also {
                view!!.findViewById<LinearLayout>(R.id.majorPointContent).addView(it)
            }
        } ?: run {
            // 教学重点
            view!!.findViewById<ConstraintLayout>(R.id.majorPointHead).visibility = View.GONE
        }

        hardPoint?.let {
            // 教学难点
            TextView(context).apply {
                // Here it is the hardPoint string passed in by let, because the TextView's apply
                // block does not rebind it.
                text = it
                setTextColor(ContextCompat.getColor(context, R.color.TextColorPrimary))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .also {
                        it.topMargin = this@TeachObjectiveFragment.context!!.dp(18)
                    }
            }.also {
                view!!.findViewById<LinearLayout>(R.id.hardPointContent).addView(it)
            }
        } ?: run {
            // 教学难点
            view!!.findViewById<ConstraintLayout>(R.id.hardPointHead).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_outline_teach_objective
}
