/*
 * Shows short toasts from a Context or a Fragment; a fragment with no context shows nothing, and
 * the toastIn overloads expose both forms to Java.
 */
package com.welrinor.yixuebangbang.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(msg: String?) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(msg: String?) {
    context?.toast(msg)
}

@JvmName("toastIn")
fun toast(context: Context, msg: String?) = context.toast(msg)

@JvmName("toastIn")
fun toast(fragment: Fragment, msg: String?) = fragment.toast(msg)
