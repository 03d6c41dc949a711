/*
 * Enumerates nine video kinds; each constant overrides toString to return a Chinese display label.
 */
package com.welrinor.yixuebangbang.home.XieZi.data

/**
 * name and valueOf still use the Latin constant names, so passing a toString label to valueOf
 * throws IllegalArgumentException.
 */
enum class WordVideoType {
    ZY { override fun toString(): String {
        return "字源"
    } },
    YB { override fun toString(): String {
        return "演变"
    } },
    BS { override fun toString(): String {
        return "笔顺"
    } },
    YBSF{ override fun toString(): String {
        return "硬笔"
    } },
    BSSF{ override fun toString(): String {
        return "板书"
    } },
    OT { override fun toString(): String {
        return "欧体"
    } },
    YT { override fun toString(): String {
        return "颜体"
    } },
    LD { override fun toString(): String {
        return "朗读"
    } },
    SD { override fun toString(): String {
        return "诵读"
    } },
}
