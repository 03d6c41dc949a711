/*
 * Makes top padding a read-write property; setting it keeps the other three padding sides
 * unchanged.
 */
package com.welrinor.yixuebangbang.extensions

import android.view.View

/**
 * 自定义view的getpadding / setpadding
 */
var View.topPadding: Int
    get() {
        return paddingTop
    }
    set(value) {
        setPadding(paddingLeft, value, paddingRight, paddingBottom)

    }

@JvmName("setTopPaddingOf")
fun View.setTopPadding(value: Int) {
    topPadding = value
}
