/*
 * Wraps any object as either a header or an item in a sectioned list.
 */
package com.welrinor.yixuebangbang.home.data.bean

import com.chad.library.adapter.base.entity.SectionEntity

class HomeSection(override val isHeader: Boolean, val `object`: Any) : SectionEntity
