/*
 * Callback that receives the two-digit grade and semester code when the user confirms.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

interface GradeTextbookSelectorListener {
    fun onConfrim(grade: String)
}
