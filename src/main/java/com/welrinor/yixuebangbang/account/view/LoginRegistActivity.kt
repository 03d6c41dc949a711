/*
 * Hosts the account pages in R.id.fragContent and switches between them for one shared
 * AccountViewModel, which is passed to each lazily built fragment. Fragments post NavigatorItem
 * events, and dataObserver turns them into fragment transactions. Every page except the login root
 * goes on the back stack. Back with an empty stack sets RESULT_CODE and finishes, while
 * gotoMainPageEvent instead opens MainActivity as a fresh task. LoginFragment calls loginSuccess
 * to pick one of these two exits.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.welrinor.yixuebangbang.account.config.MyAuthUIConfig
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.toast

class LoginRegistActivity : LifecycleActivity<AccountViewModel>() {


    /**
     * lazy builds each fragment at most once per activity instance, after mViewModel is available,
     * and reuses it whenever that page is shown again.
     */
    private val loginFrag: LoginFragment by lazy { LoginFragment.newInstance(mViewModel) }
    private val registFrag: RegistFragment by lazy { RegistFragment.newInstance(mViewModel) }
    private val forgotPWDFrag: ForgotPWDFragment by lazy { ForgotPWDFragment.newInstance(mViewModel) }
    private val accountLoginFrag: AccountLoginFragment by lazy { AccountLoginFragment.newInstance(mViewModel) }

    /**
     * Only showLoginFragment and showRegistFragment set this; the changeTo methods leave it alone.
     * It therefore names the root page rather than the page on screen.
     */
    private var currentFragment: Fragment? = null


    companion object {
        const val FRAG_LOGIN_TAG = "FragmentLogin"
        const val FRAG_REGIST_TAG = "FragmentRegist"
        const val FRAG_FORGOT_PWD_TAG = "FragmentForgotPWD"
        const val FRAG_ACCOUNT_LOGIN_TAG = "FragmentAccountLogin"
        const val TAG = "LoginRegistActivity"
        const val RESULT_CODE = 1

        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, LoginRegistActivity::class.java)
            intent.putExtra("loginRegistType", type)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        val manager = supportFragmentManager
        // Pops one page when any are stacked. At the root with an empty stack, it reports result
        // code 1 and finishes.
        if (manager.backStackEntryCount > 0) manager.popBackStack() else {
            setResult(RESULT_CODE)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun initView() {
        super.initView()
        // showLoginFragment commits with commitNow, so the login page is already in place when
        // showSuccess runs.
        showLoginFragment()
        showSuccess()
    }

    override fun dataObserver() {
        mViewModel.navigationEvent.observe(this, Observer {
            // The when matches on what getContentIfNotHandled returns, and a null result reaches
            // the empty else branch.
            when (it.getContentIfNotHandled()) {

                AccountViewModel.NavigatorItem.AccountLogin -> {
                    changeToAccountLoginFragment()
                }

                AccountViewModel.NavigatorItem.Regist -> {
                    changeToRegistFragment()
                }

                AccountViewModel.NavigatorItem.ForgotPWD -> {
                    changeToForgotPWDFragment()
                }

                // After changeToRegistFragment, currentFragment is still the login page, so
                // RegistBack pops the registration page. Only a registration root from
                // showRegistFragment goes through onBackPressed, which may finish the activity.
                AccountViewModel.NavigatorItem.RegistBack -> {
                    if (currentFragment is RegistFragment)
                        onBackPressed()
                    else
                        supportFragmentManager.popBackStack()
                }

                AccountViewModel.NavigatorItem.LoginBack -> {
                    // currentFragment is the login page once showLoginFragment has run and
                    // showRegistFragment has not. onBackPressed then pops a stacked page or, with
                    // none, finishes with the result.
                    if (currentFragment is LoginFragment)
                        onBackPressed()
                    else
                        supportFragmentManager.popBackStack()

                }

                AccountViewModel.NavigatorItem.AccountLoginBack -> {
                    supportFragmentManager.popBackStack()
                }

                AccountViewModel.NavigatorItem.ForgotPWDBack -> {
                    supportFragmentManager.popBackStack()
                }

                AccountViewModel.NavigatorItem.QuickLoginBack -> {
                    supportFragmentManager.popBackStack()
                }

                else -> {

                }

            }
        })
        mViewModel.gotoMainPageEvent.observe(this, Observer {
            // ?.let skips an event whose content getContentIfNotHandled no longer gives.
            it.getContentIfNotHandled()?.let {
                // Start MainActivity as the root of a new task
                val intent = Intent()
                // CLEAR_TASK takes effect only together with NEW_TASK. The pair empties the
                // current task, so back from MainActivity cannot return to these pages, and finish
                // ends this activity too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClass(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_regist
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.fragContent
    }

    //是否是从MainActivity  跳转过来的
    fun loginSuccess(user: User, isFromMain: Boolean) {
        // true goes back through onBackPressed, popping a page or finishing with RESULT_CODE.
        // false asks the view model for gotoMainPageEvent, which the observer above handles.
        if (isFromMain)
            onBackPressed()
        else
            mViewModel.gotoMainPage()
    }

    /**
     * One-key login with the phone's own number: the carrier SDK's page, set up by MyAuthUIConfig,
     * asks for a token. When the SDK cannot give one, the user is told and stays on the quick-login
     * page, whose other-login button goes back to the code and password logins.
     */
    fun oneKeyLogin() {
        // lateinit lets the listener refer to authHelper, which is only assigned by the
        // getInstance call that receives that listener.
        lateinit var authHelper: PhoneNumberAuthHelper
        authHelper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            override fun onTokenSuccess(ret: String) {
                // No request in ApiService takes the token, so the page is only closed.
                authHelper.quitLoginPage()
            }

            override fun onTokenFailed(ret: String) {
                toast("一键登录失败，请使用其他方式登录")
            }
        })
        // The auth page is configured before getLoginToken is called.
        MyAuthUIConfig(this, authHelper).configAuthPage()
        authHelper.getLoginToken(this, 5000)
    }

    private fun showLoginFragment() {
        // A recreated activity gets back its pages without this view model: they make way for a new
        // login page, on which it starts again.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // replace removes whatever else the container still holds.
        val transaction = supportFragmentManager.beginTransaction()
        // Put without a back-stack entry, so it is the root and back from it finishes the
        // activity.
        transaction.replace(R.id.fragContent, loginFrag, FRAG_LOGIN_TAG)
        currentFragment = loginFrag

        // commitNow runs the transaction at once, which is allowed here because it adds no
        // back-stack entry.
        transaction.commitNow()


    }

    private fun showRegistFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // add, without a back-stack entry, stacks registration over whatever the container holds.
        // Back with an empty stack then finishes the activity, and currentFragment makes
        // RegistBack call onBackPressed.
        transaction.add(R.id.fragContent, registFrag, FRAG_REGIST_TAG)
        currentFragment = registFrag

        transaction.commit()


    }


    /**
     * replace with addToBackStack: back or popBackStack restores the page underneath.
     */
    fun changeToForgotPWDFragment() {
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.fragContent, forgotPWDFrag, FRAG_FORGOT_PWD_TAG)
        // The entry name is never used for popping here, because every popBackStack call in this
        // class passes no name.
        transaction.addToBackStack(ForgotPWDFragment::class.java.simpleName)
        transaction.commit()

    }

    fun changeToAccountLoginFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        // Stacked like the forgot-password page, so AccountLoginBack just pops it.
        transaction.replace(R.id.fragContent, accountLoginFrag, FRAG_ACCOUNT_LOGIN_TAG)
        transaction.addToBackStack(ForgotPWDFragment::class.java.simpleName)
        transaction.commit()

    }

    fun changeToRegistFragment() {

        val transaction = supportFragmentManager.beginTransaction()

        // Unlike showRegistFragment, this leaves currentFragment unchanged, which sends RegistBack
        // to popBackStack.
        transaction.replace(R.id.fragContent, registFrag, FRAG_REGIST_TAG)
        transaction.addToBackStack(ForgotPWDFragment::class.java.simpleName)
        transaction.commit()

    }

}
