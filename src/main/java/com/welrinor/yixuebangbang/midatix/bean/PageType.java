/*
 * Lists the page formats A5, B5, A4 and B4, plus a TEST value.
 */
package com.welrinor.yixuebangbang.midatix.bean;

public enum PageType {
    A5,
    B5,
    A4,
    B4,
    TEST,
}
