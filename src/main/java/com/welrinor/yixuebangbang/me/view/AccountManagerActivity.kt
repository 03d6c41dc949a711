/*
 * Lets a signed-in user either sign out or delete the account, each behind a confirmation popup.
 * The popup's confirm callback only asks the view model to act. The local cleanup runs later, in
 * the observers registered by dataObserver, once the view model posts to signOutData or
 * logoutData. Signing out only ends the session through UserContext. Deletion first wipes the
 * local SearchWord and StudyBean tables and all stored preferences.
 */
package com.welrinor.yixuebangbang.me.view

import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.home.data.bean.StudyBean
import com.welrinor.yixuebangbang.home.word.data.SearchWord
import com.welrinor.yixuebangbang.me.vm.AccountManagerViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.Preference
import org.litepal.LitePal

class AccountManagerActivity : LifecycleActivity<AccountManagerViewModel>() {

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        showSuccess()
        initEvent()
    }

    override fun initData() {
        super.initData()
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.quitAccountItem).setOnClickListener {
            XPopup.Builder(this)
                .asConfirm(
                    "退出账号",
                    "是否确定退出？",
                    {
                        // This runs only when the user presses confirm; cancelling just closes the
                        // popup.
                        mViewModel.userSignOut()
                    })
                .show()
        }

        findViewById<LinearLayout>(R.id.logoutItem).setOnClickListener {
            XPopup.Builder(this)
                .asConfirm(
                    "注销账号",
                    "您确定要注销这个账号吗？注销后\n将不再保留您的使用记录哦~~~",
                    {
                        mViewModel.userLogout()
                    })
                .show()
        }

    }

    override fun dataObserver() {
        // The posted value is ignored, so any emission on this LiveData is treated as a completed
        // sign-out.
        mViewModel.signOutData.observe(this@AccountManagerActivity, Observer {
            UserContext.getInstance().logoutSuccess()
        })
        mViewModel.logoutData.observe(this@AccountManagerActivity, Observer {
            // Cleanup finishes before logoutSuccess is called, so the session ends only after the
            // search history, study records and preferences are gone. Any value posted to
            // logoutData triggers this.
            LitePal.deleteAll(SearchWord::class.java)

            //清除记忆中心
            LitePal.deleteAll(StudyBean::class.java)

            Preference.clear()
            UserContext.getInstance().logoutSuccess()
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_account_manager

    override fun getLoadContentLayoutId() = android.R.id.content
}
