/*
 * Holds one list row that is either a section header or an item; KetangAdapter reads it.
 */
package com.welrinor.yixuebangbang.home.ketang.data

import com.chad.library.adapter.base.entity.SectionEntity

class KetangSection(override val isHeader: Boolean, val `object`: Any) :
    SectionEntity
