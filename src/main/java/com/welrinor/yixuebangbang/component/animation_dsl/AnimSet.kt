package com.welrinor.yixuebangbang.component.animation_dsl

fun animSet(creation: (AnimSet.() -> Unit)): AnimSet = AnimSet().apply {
    creation()
    // Runs after creation(), so it sees every value the block set.
    addListener()
}
