package com.welrinor.yixuebangbang.component.widgets.privacy

import android.app.Dialog
import android.content.Context
import com.welrinor.yixuebangbang.R

/**
 * The agreement dialog of the first start: its text and the exit / enter buttons are set up by
 * the caller, so its views exist from construction on. It closes only by those buttons.
 */
class PrivacyDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
    }
}
