/*
 * Maps each study kind to an integer code from 1 to 3.
 */
package com.welrinor.yixuebangbang.home.data.bean

enum class StudyType(val value:Int) {
    Word(1),
    TingXie(2),
    SongDu(3);
    companion object {
        /**
         * first throws NoSuchElementException for any code not listed.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
