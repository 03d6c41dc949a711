/*
 * Sets an activity's status bar colour and icon shade through its window. setStatusColor turns on
 * drawing of system bar backgrounds and then sets the colour. The other helpers add or clear
 * system-UI visibility flags on the decor view and keep the flags already set. The plain functions
 * marked with JvmName forward to the Activity extensions, so Java callers get separate names.
 * getStatusBarHeight reads the platform's status_bar_height dimension.
 */
package com.welrinor.yixuebangbang.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Status bar in [color] with dark icons.
 */
fun setStatusTransAndDarkIcon(activity: Activity, color: Int) {
    setStatusColor(activity, color)
    setDarkStatusIcon(activity, true)
}

fun setStatusColor(activity: Activity, color: Int) {
    // The window only draws statusBarColor while this flag is on.
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    activity.window.statusBarColor = color
}

/**
 * The content is drawn behind a transparent status bar.
 */
fun Activity.setStatusTransparent() {
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    // A colour of 0 is a fully transparent ARGB value, so content laid out under the bar shows
    // through.
    setStatusColor(this, 0)
}

@JvmName("setActivityStatusTransparent")
fun setStatusTransparent(activity: Activity) = activity.setStatusTransparent()

/**
 * Dark (or, with false, light) status bar icons.
 */
fun Activity.setDarkStatusIcon(dark: Boolean) {
    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so on older releases this call does
    // nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    val flags = window.decorView.systemUiVisibility
    window.decorView.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

@JvmName("setActivityDarkStatusIcon")
fun setDarkStatusIcon(activity: Activity, dark: Boolean) = activity.setDarkStatusIcon(dark)

fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the name is unknown, and then the height is reported as 0.
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
