/*
 * Maps each membership kind to the integer code held in value.
 */
package com.welrinor.yixuebangbang.me.data

enum class VipType (val value: Int) {

    month(1),   //按月会员
    always(2),  //永久会员
    everyMonth(3)

}
