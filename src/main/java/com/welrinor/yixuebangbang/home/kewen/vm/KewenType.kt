package com.welrinor.yixuebangbang.home.kewen.vm

/**
 * Lesson sections; KewenViewModel starts with Outline as the selected type.
 */
enum class KewenType {
    Outline, //课文大纲
    Read,   //课文跟读
    Word,  //重点生词（识字）
    Test  //单元测试
}
