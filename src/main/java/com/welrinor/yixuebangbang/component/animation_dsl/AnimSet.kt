package com.welrinor.yixuebangbang.component.animation_dsl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

fun animSet(creation: (AnimSet.() -> Unit)): AnimSet = AnimSet().apply {
    creation()
    // Runs after creation(), so it sees every value the block set.
    addListener()
}

/**
 * The animation an animSet { } block builds: the block adds animators to animatorSet and sets
 * onStart / onEnd, which addListener then hooks to the set.
 */
class AnimSet {
    val animatorSet = AnimatorSet()
    var onStart: (() -> Unit)? = null
    var onEnd: (() -> Unit)? = null

    fun addListener() {
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })
    }
}
