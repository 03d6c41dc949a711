/*
 * Hosts two main screens behind a bottom navigation bar and checks the server for a newer release.
 * Tab switches reuse one container: each fragment is added on its first visit and then only hidden
 * or shown, with mCurrentFragment tracking the visible one. initView builds the bar, adds the home
 * fragment as the current one and registers for login-state callbacks, which onDestroy removes. A
 * login callback carrying no user sends the app to onboarding. initData starts the update request,
 * and its listener asks for a dialog only when compareVersion rates the server version newer.
 */
package com.welrinor.yixuebangbang

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import cn.jzvd.Jzvd

import com.allenliu.versionchecklib.core.http.HttpParams
import com.allenliu.versionchecklib.core.http.HttpRequestMethod
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.account.data.context.LoginSucListener
import com.welrinor.yixuebangbang.account.data.context.LoginSucState
import com.welrinor.yixuebangbang.extensions.setTopPadding
import com.welrinor.yixuebangbang.home.view.HomeFragment
import com.welrinor.yixuebangbang.me.data.AppVersionRsp
import com.welrinor.yixuebangbang.me.view.MeFragment
import com.welrinor.yixuebangbang.mvvm.http.RetrofitFactory
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity
import com.welrinor.yixuebangbang.onboarding.OnboardingActivity
import com.welrinor.yixuebangbang.utils.AppUtils
import com.welrinor.yixuebangbang.utils.DeviceIdUtil
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.getStatusBarHeight
import com.welrinor.yixuebangbang.utils.setStatusTransAndDarkIcon

import java.util.regex.Pattern

class MainActivity : BaseActivity(), LoginSucListener {

    /**
     * Set only by setDefaultFragment and goTo; it must be set before any tab switch, since goTo
     * hides it.
     */
    private lateinit var mCurrentFragment: Fragment
    /**
     * Lazy, so each fragment is built once and the same instance is reused on every switch,
     * keeping its state.
     */
    private val mHomeFragment: HomeFragment by lazy { HomeFragment() }
    private val mMeFragment: MeFragment by lazy { MeFragment() }
    private var builder: DownloadBuilder? = null

    override fun getLoadContentLayoutId(): Int = R.id.content

    override fun getLayoutId(): Int = R.layout.main_activity

    override fun onBackPressed() {
        // When the video player takes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so LoginSucState stops calling back into a destroyed activity.
        LoginSucState.removeListener(this)
    }

    override fun initView() {
        setStatusTransAndDarkIcon(this, Color.WHITE)
        // Pads the first child of the content view by the status bar height so the layout starts
        // below the status bar.
        findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
                ?.setTopPadding(getStatusBarHeight(this))
        initNavigationBar()
        setDefaultFragment()
        LoginSucState.addListener(this)
    }

    override fun initData() {
        checkUpdate()
    }

    /**
     * Sets up the bottom navigation bar with the home and me tabs.
     */
    private fun initNavigationBar() {

        val navigationBar = findViewById<BottomNavigationBar>(R.id.mNavigationBar)

        // Items are added in order, so home is position 0 and me is position 1, matching
        // switchFragment and gotoMainFragment.
        navigationBar.setMode(BottomNavigationBar.MODE_DEFAULT)

        val homeItem = BottomNavigationItem(R.mipmap.tab_icon_home_selected, R.string.home)
                .setActiveColorResource(R.color.TabbarItemSelected)
                .setInactiveIconResource(R.mipmap.tab_icon_home)
                .setInActiveColorResource(R.color.TabbarItem)

        navigationBar.addItem(homeItem)

        val meItem = BottomNavigationItem(R.mipmap.tab_icon_me_selected, R.string.me)
                .setActiveColorResource(R.color.TabbarItemSelected)
                .setInactiveIconResource(R.mipmap.tab_icon_me)
                .setInActiveColorResource(R.color.TabbarItem)

        navigationBar.addItem(meItem)

        // The listener is attached only after initialise, so this first selection does not call
        // switchFragment; setDefaultFragment shows home instead.
        navigationBar.setFirstSelectedPosition(0)
                .initialise()
        navigationBar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                switchFragment(position)
            }

            override fun onTabUnselected(position: Int) {

            }

            // Reselecting the visible tab does nothing.
            override fun onTabReselected(position: Int) {

            }
        })
    }

    /**
     * Adds home directly instead of through goTo, because there is no current fragment to hide
     * yet.
     */
    private fun setDefaultFragment() {
        mCurrentFragment = mHomeFragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, mHomeFragment)
                .commit()
    }


    private fun switchFragment(position: Int) {
        // Positions other than 0 and 1 are ignored.
        when (position) {
            0 -> goTo(mHomeFragment)
            1 -> goTo(mMeFragment)
        }
    }

    fun gotoMainFragment() {
        // Selects the tab instead of calling goTo directly, so the bar's highlight keeps matching
        // the shown fragment.
        val navigationBar = findViewById<BottomNavigationBar>(R.id.mNavigationBar)
        navigationBar.selectTab(0)
    }

    private fun goTo(to: Fragment) {
        var transaction: FragmentTransaction
        // Identity check: asking for the fragment already shown commits no transaction.
        if (mCurrentFragment !== to) {
            transaction = supportFragmentManager.beginTransaction()
            // Example: home to me for the first time adds me; going back shows home; going to me
            // again only shows it, because it is now added.
            if (to.isAdded) {
                transaction.hide(mCurrentFragment).show(to)
            } else {
                transaction.hide(mCurrentFragment).add(R.id.content, to)
            }
            transaction.commit()
            mCurrentFragment = to
        }
    }

    override fun success(user: User?) {
        // Only a null user is acted on; the two flags start onboarding in a fresh task and clear
        // the existing one, which closes this activity as well.
        if (user == null) {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setClass(this, OnboardingActivity::class.java)
            startActivity(intent)
        }
    }

    private fun checkUpdate() {
        val params = HttpParams()
        // Sent as a JSON body together with the platform code below.
        params["device_id"] = DeviceIdUtil.getDeviceId(com.welrinor.yixuebangbang.mvvm.base.AppContext)
        params["platform"] = 2
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(RetrofitFactory.serverAddress + "api/GetAppLatestVersion")
                .setRequestMethod(HttpRequestMethod.POSTJSON)
                .setRequestParams(params)
                .request(object : RequestVersionListener {
                    // Returning null means no dialog is shown; returning UIData shows one offering
                    // installer_url.
                    override fun onRequestVersionSuccess(downloadBuilder: DownloadBuilder?, result: String?): UIData? {
                        LogUtils.i("MainActivity", result)
                        val appVersionRsp = Gson().fromJson<AppVersionRsp>(result, object : TypeToken<AppVersionRsp>() {}.type)
                        val version = appVersionRsp.latest_version
                        val versionName = AppUtils.getVersionName(this@MainActivity)
                        var flag = false
                        // compareVersion gives -1 only when the server version is newer. Example:
                        // server "1.3", installed "1.2.9" gives -1, so flag stays false and the
                        // dialog is built. A same or older server version, or an empty string on
                        // either side, returns null.
                        flag = if (compareVersion(version.version, versionName) < 0) {
                            false
                        } else {
                            true
                        }
                        if (flag) {
                            return null
                        }
                        return UIData.create().setDownloadUrl(version.installer_url).setTitle("检测到新版本V${version.version}, 是否更新？").setContent(version.release_log)
                    }

                    // A failed request is ignored, and no dialog appears.
                    override fun onRequestVersionFailure(message: String?) {
                    }
                })
        // Starts the request; the listener above decides whether a dialog follows.
        builder!!.executeMission(this)
    }

    /**
     * Returns -1 if v1 is newer than v2, 0 if they are equal (or either is empty), 1 otherwise.
     */
    fun compareVersion(v1: String, v2: String): Int {
        // Treating empty input as equal means checkUpdate offers no update.
        if (v1.isEmpty() || v2.isEmpty()) return 0
        // Any non-digit character separates parts, so "v1.2-beta" yields the parts 1 and 2.
        var patter = Pattern.compile("[^0-9]")
        // Each part is padded to 9 digits, so the parts line up and 1.10 ranks above 1.9.
        var s1: String = patter.split(v1).filter { it.isNotEmpty() }.joinToString("") { it.padStart(9, '0') }
        var s2: String = patter.split(v2).filter { it.isNotEmpty() }.joinToString("") { it.padStart(9, '0') }
        // The shorter digit string is padded on the right with zeros, so missing trailing parts
        // count as 0. Example: "1.2" against "1.2.0" gives 18 against 27 digits, so n is -9 and s1
        // gets nine zeros added, making both equal.
        var n: Int = s1.length - s2.length
        val buffer = StringBuffer()
        for (i in 0 until Math.abs(n)) {
            buffer.append("0")
        }
        if (n > 0) {
            buffer.insert(0, s2)
            s2 = buffer.toString()
        } else if (n < 0) {
            buffer.insert(0, s1)
            s1 = buffer.toString()
        }
        // Both have the same length now, so their order as text is their order as numbers.
        n = s1.compareTo(s2)
        // The sign is reversed: v1 greater gives -1. Example: "2.0.1" against "2.0" makes s1
        // larger, so the result is -1.
        var result: Int = 0
        if (n > 0) {
            result = -1
        } else if (n == 0) {
            result = 0
        } else {
            result = 1
        }
        return result
    }
}
