/*
 * Wraps App.INSTANCE as a global Context, so App must already be constructed when this is first
 * touched.
 */
package com.welrinor.yixuebangbang

import android.content.ContextWrapper

object AppContext : ContextWrapper(App.INSTANCE)
