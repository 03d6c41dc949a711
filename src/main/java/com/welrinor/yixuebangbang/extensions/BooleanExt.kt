/*
 * Turns a Boolean into an if/else expression: yes, no or invoke run their block into WithData or
 * give Otherwise, and otherwise unwraps the value.
 */
package com.welrinor.yixuebangbang.extensions

sealed class BooleanExt<out T>

fun <T> Boolean.yes(block: () -> T): BooleanExt<T> =
    if (this) WithData(block())
    else Otherwise

fun <T> Boolean.no(block: () -> T): BooleanExt<T> =
    if (this) Otherwise
    else WithData(block())

inline fun <T> BooleanExt<T>.otherwise(block: () -> T): T =
    when (this) {
        is WithData<T> -> this.data

        Otherwise -> block()
    }

operator fun <T> Boolean.invoke(block: () -> T): BooleanExt<T> {
    return if (this) WithData(block())
    else Otherwise
}
