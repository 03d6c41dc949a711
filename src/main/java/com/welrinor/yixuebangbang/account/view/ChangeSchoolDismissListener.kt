/*
 * Runs when the school popup closes and copies the popup's choice into the activity's
 * selectedSchool and school label.
 */
package com.welrinor.yixuebangbang.account.view

import android.widget.TextView

import com.lxj.xpopup.interfaces.SimpleCallback
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.popup.SchoolSelecterPopup
import com.welrinor.yixuebangbang.utils.LogUtils

internal class ChangeSchoolDismissListener(
    private val listener: ChangeSchoolClickListener,
    private val schoolPopup: SchoolSelecterPopup
) : SimpleCallback() {
    override fun onDismiss() {
        val selected = schoolPopup.selectedSchool
        LogUtils.i(SelectedSchollActivity.TAG, selected.toString())
        // A null choice, as when the popup closes without a pick, leaves the activity's school
        // unchanged.
        if (selected == null) {
            return
        }

        // The activity is written only when nothing was selected before or the chosen id differs.
        if (listener.activity.selectedSchool == null || selected.id != listener.activity.selectedSchool!!.id) {
            listener.activity.selectedSchool = selected
            listener.activity.findViewById<TextView>(R.id.schoolText).text = selected.name
        }

    }
}
