/*
 * Three controls, a skip button, a skip text and a commit button, all run login. login sends
 * whatever the invite-code field holds, including an empty string, to AccountViewModel.phoneLogin.
 */
package com.welrinor.yixuebangbang.account.view

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.BaseFragment

class InviteCodeFragment : BaseFragment() {
    /**
     * Set only by newInstance. An instance created any other way throws on its first login call.
     */
    private lateinit var mViewModel: AccountViewModel

    override fun getLayoutId(): Int = R.layout.frag_invite_code

    override fun initView() {
        initEvent()
    }

    private fun initEvent() {
        requireView().findViewById<Button>(R.id.skipBtn).setOnClickListener {
            login()
        }

        requireView().findViewById<TextView>(R.id.skip_text).setOnClickListener {
            login()
        }

        requireView().findViewById<AppCompatButton>(R.id.commit_button).setOnClickListener {
            login()
        }
    }

    private fun login() {
        // requireView throws if this runs while the fragment has no view. Click listeners only
        // fire while the view exists.
        var inviteCode = requireView().findViewById<AppCompatEditText>(R.id.invite_code_text).text.toString()
        mViewModel.phoneLogin(inviteCode)
    }

    companion object {
        fun newInstance(viewModel: AccountViewModel): InviteCodeFragment {
            return InviteCodeFragment().also {
                it.mViewModel = viewModel
            }
        }
    }
}
