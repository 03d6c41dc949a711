/*
 * Forwards to android.util.Log; a null message is logged as an empty string.
 */
package com.welrinor.yixuebangbang.utils

import android.util.Log

object LogUtils {
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }
}
