/*
 * Stateless helpers that read the app's own label, package and version, and the device locale,
 * from PackageManager and Resources, plus a manufacturer check and a dp-to-pixel conversion.
 */
package com.welrinor.yixuebangbang.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build

object AppUtils {
    /**
     * 获取应用程序名称
     */
    fun getAppName(context: Context): String? {
        val mainIntent = Intent("android.intent.action.MAIN", null)
        mainIntent.addCategory("android.intent.category.LAUNCHER")
        val packageManager = context.packageManager
        val resolveInfoList: List<ResolveInfo> =
            packageManager.queryIntentActivities(mainIntent, 0)
        // Returns the label of the first launcher activity in this package; an app with no
        // launcher activity gets null.
        for (resolveInfo in resolveInfoList) {
            if (resolveInfo.activityInfo.packageName == context.packageName) {
                return resolveInfo.activityInfo.loadLabel(packageManager).toString()
            }
        }
        return null
    }

    /**
     * packagename
     */
    fun getPackageName(context: Context): String = context.packageManager.getPackageInfo(
        context.packageName, 0
    ).packageName

    /**
     * 获取手机当前应用版本
     */
    fun getAppVersionCode(context: Context): Long {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // From API 28 longVersionCode is read, which carries the major version in its high 32
        // bits; older releases only offer the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    fun getVersionName(context: Context): String = context.packageManager.getPackageInfo(
        context.packageName, 0
    ).versionName

    /**
     * 获取当前系统语言
     */
    fun getLanguage(context: Context): String {
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            context.resources.configuration.locale
        }
        // Language and country are joined by a hyphen, e.g. "zh-CN"; a locale without a country
        // gives "zh-".
        return locale.language.toString() + "-" + locale.country
    }

    fun isHuaweiDevice(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)

    /**
     * Rounds half up for positive values: 10dp at density 2.75 is 27.5, and adding 0.5 gives 28.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
