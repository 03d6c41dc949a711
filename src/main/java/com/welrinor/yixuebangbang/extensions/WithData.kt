/*
 * Holds the block's result when the Boolean branch ran.
 */
package com.welrinor.yixuebangbang.extensions

class WithData<out T>(val data: T) : BooleanExt<T>()
