/*
 * Wraps any payload as either a section header or an item row, with a mutable selection flag that
 * drives the row highlight.
 */
package com.welrinor.yixuebangbang.home.word.data

import com.chad.library.adapter.base.entity.SectionEntity

class WordVideoSection(
    override val isHeader: Boolean,
    val `object`: Any,
    var isSelected: Boolean = false
) : SectionEntity {
    /** isSelected under the name some callers use. */
    var selected: Boolean
        get() = isSelected
        @JvmName("putSelected") set(value) { isSelected = value }
}
