/*
 * Hosts the password-reset fragment and hands it this activity's view model. It turns the view
 * model's ForgotPWDBack navigation events into a back press. A back press pops the fragment back
 * stack when it has entries and otherwise finishes the activity.
 */
package com.welrinor.yixuebangbang.account.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.Event

class ForgotPwdActivity : LifecycleActivity<AccountViewModel>() {
    private var currentFragment: Fragment? = null
    /**
     * Lazy, so the fragment is built only once mViewModel exists, and the same instance is reused
     * on later calls.
     */
    private val forgotPWDFrag: ForgotPWDFragment by lazy { ForgotPWDFragment.newInstance(mViewModel) }

    override fun getLoadContentLayoutId()= android.R.id.content

    override fun getLayoutId(): Int {
        return R.layout.actvity_fogot_password
    }

    override fun onBackPressed() {
        supportFragmentManager.run {
            if (backStackEntryCount > 0) {
                popBackStack()
            } else
                finish()
        }
    }

    override fun initView() {
        super.initView()
        // Runs after super.initView and before showSuccess, so the fragment is in place when
        // success is shown.
        showForgotPwdFragment()
        showSuccess()
    }

    override fun dataObserver() {
        mViewModel.navigationEvent.observe(this, object : Observer<Event<AccountViewModel.NavigatorItem>> {
            override fun onChanged(t: Event<AccountViewModel.NavigatorItem>) {
                // Events whose content comes back null are ignored, and navigation items other
                // than ForgotPWDBack do nothing here.
                t.contentIfNotHandled?.let {
                    when (it) {
                        AccountViewModel.NavigatorItem.ForgotPWDBack -> {
                            this@ForgotPwdActivity.onBackPressed()
                        }

                        else -> {
                        }
                    }
                }
            }
        })
    }

    fun showForgotPwdFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // Replaced at once, so a page a recreated activity gets back, without this view model,
        // makes way for a new one before it shows.
        transaction.replace(R.id.fragContent, forgotPWDFrag, "FragmentLogin")
        currentFragment = forgotPWDFrag
        // commitNow applies the replacement synchronously, so the fragment is attached before this
        // method returns.
        transaction.commitNow()
    }

    companion object {
        const val TAG = "ForgotPwdActivity"
    }
}
