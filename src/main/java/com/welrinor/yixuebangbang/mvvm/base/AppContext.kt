/*
 * Wraps BaseApplication.INSTANCE, so its first use must come after the application object is
 * constructed.
 */
package com.welrinor.yixuebangbang.mvvm.base

import android.content.ContextWrapper

object AppContext : ContextWrapper(BaseApplication.INSTANCE)
