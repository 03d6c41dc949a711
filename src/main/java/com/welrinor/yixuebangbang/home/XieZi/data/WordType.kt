/*
 * Two word kinds whose toString returns a Chinese label rather than the constant name.
 */
package com.welrinor.yixuebangbang.home.XieZi.data

enum class WordType {
    writeWord {
        override fun toString(): String {
            return "写字"
        }
    },
    knowWord {
        override fun toString(): String {
            return "认字"
        }
    }

}
