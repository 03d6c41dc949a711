/*
 * Edits the name of the user held by UserContext. initData fills the edit text with the cached
 * name, and the confirm button sends any non-empty input to MeViewModel.updateUserName. When
 * mUpdateUserData emits, the screen shows a toast, writes the submitted name onto the cached user,
 * saves it through UserContext and closes. When requestLoadData emits a state other than SUCCESS,
 * its message is shown instead.
 */
package com.welrinor.yixuebangbang.me.view

import android.widget.TextView
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.me.vm.MeViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.toast
import kotlinx.android.synthetic.main.activity_update_user_name.*

class UpdateUserNameActivity: LifecycleActivity<MeViewModel>() {

    // Keeps the submitted name until mUpdateUserData emits, because the value of that emission is
    // never read; it stays null until confirm is pressed.
    private var inputUserName: String? = null

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()

        initEvent()

        showSuccess()
    }

    override fun initData() {
        super.initData()

        val mUser = UserContext.instance.mUser
        userNameEditText.setText(mUser?.name, TextView.BufferType.EDITABLE)
    }

    override fun dataObserver() {
        mViewModel.run {
            mUpdateUserData.observe(this@UpdateUserNameActivity, Observer {

                toast(this@UpdateUserNameActivity, "修改成功")
                val mUser = UserContext.instance.mUser
                // If there is no cached user, both the name change and the updateUser call are
                // skipped.
                mUser?.name = inputUserName

                mUser?.let {
                    UserContext.instance.updateUser(mUser)
                }

                onBackPressed()
            })

            requestLoadData.observe(this@UpdateUserNameActivity, Observer {
                if (it.code != StateType.SUCCESS)
                    toast(this@UpdateUserNameActivity, it.msg)
            })
        }
    }

    private fun initEvent() {
        backBtn.setOnClickListener {
            onBackPressed()
        }

        confirmButton.setOnClickListener {
            val inputStr = userNameEditText.text.toString()
            // Only an empty string is rejected, so input made only of spaces is still sent.
            if (inputStr.isEmpty()) {
                toast(this, "请输入用户名")
                return@setOnClickListener
            }

            inputUserName = inputStr
            mViewModel.updateUserName(inputStr)
        }
    }

    override fun getLayoutId() = R.layout.activity_update_user_name

    override fun getLoadContentLayoutId() = android.R.id.content
}
