/*
 * Holds a debug flag whose getter always returns false.
 */
package com.welrinor.yixuebangbang.constant

/**
 * 开发者调试模式（正式版修改为false）
 */
object DeveloperConfig {
    val isDebug: Boolean
        get() {
            return false
        }
}
