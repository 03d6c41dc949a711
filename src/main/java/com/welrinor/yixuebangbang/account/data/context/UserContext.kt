package com.welrinor.yixuebangbang.account.data.context

import android.app.Activity

import com.google.gson.Gson
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityBean
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.bean.User
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaoCai
import com.welrinor.yixuebangbang.mvvm.common.Preference
import com.welrinor.yixuebangbang.mvvm.common.constant.Constant
import com.welrinor.yixuebangbang.study.data.bean.JoinMatchUserBean
import com.welrinor.yixuebangbang.utils.TimeUtil
import com.welrinor.yixuebangbang.utils.location.LocationUtils

class UserContext private constructor() {
    var selectedSchool: SchoolBean? = null
    private var isLogin: Boolean by Preference("login", false)
    private var mUserJson: String by Preference("userInfo", "")
    @get:JvmName("selectedGradeValue")
    var selectedGrade: String by Preference("selectedGrade", "11")
    var selectedYingbiJiaoCai: JiaoCai? = null
    var selectedMaobiJiaoCai: JiaoCai? = null
    var chinaCityList: List<ChinaCityBean> = emptyList()
    /**
     * The starting state follows the persisted login flag, so it survives an app restart.
     */
    var mState: UserState = if (isLogin) LoginState() else LogoutState()
    /**
     * Parses the stored JSON on each call, giving a fresh object every time.
     */
    fun getMUser(): User? {
        return Gson().fromJson(mUserJson, User::class.java)
    }

    val mUser: User? @JvmName("mUserValue") get() = getMUser()

    fun getSelectedGrade(): String = selectedGrade

    /**
     * True while the stored user's vip_expire_time is still ahead; false for a visitor, a user
     * who never bought VIP and a user whose VIP has run out.
     */
    val isVip: Boolean
        get() = mUser?.vip_expire_time?.let { it.isNotEmpty() && TimeUtil.compareTime(it) < 0 } ?: false

    fun getIsVip(): Boolean = isVip

    /**
     * The MAC address of the pen last bound with bindDevice; "" when none.
     */
    @get:JvmName("lastDeviceMacValue")
    var lastDeviceMac: String by Preference(Constant.DEVICE_MAC_KEY, "")
        private set

    fun getLastDeviceMac(): String = lastDeviceMac

    fun bindDevice(mac: String) {
        lastDeviceMac = mac
    }

    /**
     * The class the user joined, as GradeClassesBean JSON ("" when none), and when, in ms.
     */
    var selectedClassesJson: String by Preference(Constant.SELECTED_CLASSES_KET, "")
    var joinClassesTimestamp: Long by Preference(Constant.JOIN_CLASSES_TIMESTAMP_KET, 0L)

    /**
     * The device's last located address; kept in memory only.
     */
    var address: LocationUtils.Address? = null

    /**
     * Who last joined a competition from this app, kept as JoinMatchUserBean JSON ("" when none).
     */
    private var mMatchUserJson: String by Preference(Constant.MATCH_USER_KEY, "")
    val mMatchUser: JoinMatchUserBean? get() = Gson().fromJson(mMatchUserJson, JoinMatchUserBean::class.java)

    fun saveJoinMatchUser(user: JoinMatchUserBean) {
        mMatchUserJson = Gson().toJson(user)
    }

    /**
     * When the school list was last cached, in ms; 0 when never.
     */
    var mLastCacheSchoolTime: Long by Preference(Constant.LAST_CACHE_SCHOOLS_KEY, 0L)
        private set

    fun updateCacheSchoolListTime(time: Long) {
        mLastCacheSchoolTime = time
    }

    companion object {
        val instance: UserContext
            @JvmName("instanceValue") get() = Holder.instance

        fun getInstance(): UserContext = instance

        val visitorUser = User(-1, null, null, null, null, "游客", null, null, "", "", "", 0, -1)
    }

    private object Holder {
        val instance = UserContext()
    }

    fun login(context: Activity?) {
        mState.login(context)
    }

    fun logout(context: Activity?) {
        mState.logout(context)
    }

    /**
     * Persists the flag and user JSON before notifying, so listeners calling getMUser see the new
     * user.
     */
    fun loginSuccess(user: User) {
        isLogin = true
        mUserJson = Gson().toJson(user)
        instance.mState = LoginState()
        LoginSucState.notifyLoginState(user)
    }

    /**
     * Only rewrites the stored user; the login flag, the state and the listeners stay unchanged.
     */
    fun updateUser(user: User) {
        mUserJson = Gson().toJson(user)
    }

    fun logoutSuccess() {
        instance.mState = LogoutState()
        Preference.clear()
        LoginSucState.notifyLoginState(null)
    }
}
