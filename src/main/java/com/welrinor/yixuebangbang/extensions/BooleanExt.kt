package com.welrinor.yixuebangbang.extensions

/**
 * Sealed so the when in otherwise covers WithData and Otherwise exhaustively.
 */
sealed class BooleanExt<out T>
