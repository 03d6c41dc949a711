/*
 * Opens the school picker popup for SelectedSchollActivity with the activity's current school
 * preselected, and registers a ChangeSchoolDismissListener that reads the choice back when the
 * popup closes.
 */
package com.welrinor.yixuebangbang.account.view

import android.view.View

import com.lxj.xpopup.XPopup
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.component.widgets.popup.SchoolSelecterPopup

internal class ChangeSchoolClickListener(val activity: SelectedSchollActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val schoolList = activity.showSchoolList

        var sameSchoolItem: SchoolBean? = null
        // This is null when no school is selected or when no shown school has its id; e.g.
        // selected id 7 in a list with ids 3, 7 gives index 1, and the matching item is also
        // marked isSelected.
        val currentSelectedIndex: Int? = activity.selectedSchool?.let {
            schoolList.forEach { item ->
                if (sameSchoolItem == null && it.id == item.id) {
                    sameSchoolItem = item
                }
            }
            sameSchoolItem?.let { item ->
                item.isSelected = true
                schoolList.indexOf(item)
            }
        }

        val schoolPopup = SchoolSelecterPopup(
            activity, currentSelectedIndex, schoolList
        )

        XPopup.Builder(activity)
            .setPopupCallback(ChangeSchoolDismissListener(this, schoolPopup))
            .asCustom(schoolPopup)
            .show()
    }

}
