/*
 * Converts between dp, sp and pixels as extensions on Context and View; the View forms delegate to
 * their context, and the top-level dp functions offer plain-function forms.
 */
package com.welrinor.yixuebangbang.utils

import android.content.Context
import android.view.View

fun Context.dp(value: Int): Int {
    // Rounds by adding 0.5 before truncating: 3dp at density 1.5 is 4.5, giving 5.
    return (value * resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.dp(value: Float): Int {
    return (value * resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.sp(value: Int): Int {
    // scaledDensity includes the user's font scale, so sp sizes grow with the system text setting.
    return (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

fun Context.sp(value: Float): Int {
    return (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

fun Context.px2dp(px: Int): Float {
    // Unrounded; the inverse of dp apart from its rounding.
    return px / resources.displayMetrics.density
}

fun Context.px2sp(px: Int): Float {
    return px / resources.displayMetrics.scaledDensity
}

fun View.dp(value: Int): Int {
    return context.dp(value)
}

fun View.dp(value: Float): Int {
    return context.dp(value)
}

fun View.sp(value: Int): Int {
    return context.sp(value)
}

fun View.sp(value: Float): Int {
    return context.sp(value)
}

fun View.px2dp(px: Int): Float {
    return context.px2dp(px)
}

fun View.px2sp(px: Int): Float {
    return context.px2sp(px)
}

/**
 * Renamed on the JVM because dp(Context, Int) would otherwise compile to the same static signature
 * as the Context.dp(Int) extension above.
 */
@JvmName("dpOf")
fun dp(context: Context, value: Int): Int = context.dp(value)

@JvmName("dpOf")
fun dp(context: Context, value: Float): Int = context.dp(value)

@JvmName("dpOf")
fun dp(view: View, value: Int): Int = view.dp(value)
