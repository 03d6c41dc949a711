package com.welrinor.yixuebangbang.home.kewen.data.bean

/**
 * Each style carries an explicit integer code, so kaishu has ordinal 0 but value 1 and zhuanshu
 * has value 5.
 */
enum class ShufaType(val value: Int) {
    kaishu(1),
    xingshu(2),
    caoshu(3),
    lishu(4),
    zhuanshu(5)
}
