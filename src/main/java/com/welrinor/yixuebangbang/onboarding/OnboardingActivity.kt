/*
 * Entry screen with two choices: the login button opens LoginRegistActivity, and the visitor
 * button signs in UserContext's visitor user and replaces the whole task with MainActivity.
 */
package com.welrinor.yixuebangbang.onboarding

import android.content.Intent
import android.widget.Button
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.base.BaseActivity
import com.welrinor.yixuebangbang.databinding.ActivityOnboardingBinding

class OnboardingActivity : BaseActivity<ActivityOnboardingBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_onboarding
    }

    override fun initView() {
        findViewById<Button>(R.id.loginBtn).setOnClickListener { gotoLogin() }
        // The visitor user is recorded in UserContext before MainActivity is started.
        findViewById<Button>(R.id.visitorButton).setOnClickListener {
            //enter visitor mode
            UserContext.instance.loginSuccess(UserContext.visitorUser)

            //start main page
            startActivity(Intent().apply {
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
                // with both, the existing task is emptied and MainActivity becomes its root, so
                // Back does not return here.
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.setClass(this@OnboardingActivity, MainActivity::class.java)
            })

            finish()
        }
    }

    private fun gotoLogin() {
        LoginRegistActivity.startActivity(this, 1)
    }

    private fun gotoRegist() {
        LoginRegistActivity.startActivity(this, 2)
    }
}
