/*
 * Singleton for the branch that did not run; Nothing lets it fit any BooleanExt.
 */
package com.welrinor.yixuebangbang.extensions

object Otherwise : BooleanExt<Nothing>()
