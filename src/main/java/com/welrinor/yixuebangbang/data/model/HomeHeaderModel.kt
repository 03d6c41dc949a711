/*
 * Immutable value holding a single string id, and equality compares that id.
 */
package com.welrinor.yixuebangbang.data.model

data class HomeHeaderModel(val id:String)
