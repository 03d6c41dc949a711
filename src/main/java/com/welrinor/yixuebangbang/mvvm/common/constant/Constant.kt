/*
 * Holds compile-time constants shared across the app: storage key strings, cookie header names,
 * login and server values, home menu indices and a success code. Because each is a const val in an
 * object, its value is inlined wherever it is used.
 */
package com.welrinor.yixuebangbang.mvvm.common.constant

object Constant {

    const val SET_COOKIE_KEY = "set-cookie"
    const val COOKIE_NAME = "Cookie"
    const val USERINFO_KEY = "userInfo"
    const val LOGIN_KEY = "login"
    const val MATCH_USER_KEY = "matchUserInfo"
    const val AGREE_PRIVACY_MEMBER_KEY = "agreeMemberPrivacy"
    const val DEVICE_MAC_KEY = "deviceMac"
    const val SELECTED_GRADE_KET = "selectedGrade"
    const val SELECTED_CLASSES_KET = "selectedClasses"
    const val JOIN_CLASSES_TIMESTAMP_KET = "joinClassesTimestamp"
    const val LAST_CACHE_SCHOOLS_KEY = "lastCacheSchoolsTime"
    const val LAST_STUDY_KETANG_ID_KET = "lastStudyKetangId"


    const val WX_APP_ID = "YOUR_WX_APP_ID"

    const val SAVE_USER_REGISTER_KEY = "user/register"
    const val SAVE_USER_LOGIN_KEY = "user/login"

    const val LOGIN_EXPIRED = 3
    const val SERVER_ADDRESS = "https://www.server.example/"


    //主页菜单的Index参数列表
    const val HOME = 0
    /**
     * HOME, STUDY and ME are consecutive index values 0, 1 and 2.
     */
    const val STUDY = 1
    const val ME = 2

    /**
     * 成功错误码：
     */
    const val SUCCESS = 0


}
