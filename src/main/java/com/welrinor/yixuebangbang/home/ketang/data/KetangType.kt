/*
 * Lists the course categories that the screens can tell apart.
 */
package com.welrinor.yixuebangbang.home.ketang.data

enum class KetangType {
    yuwenShengzi, yingbiShufa, maobiShufa, guoxueJingdian, langDuXiZuo
}
