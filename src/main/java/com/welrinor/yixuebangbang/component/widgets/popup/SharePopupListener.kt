/*
 * Receives the share target chosen in SharePopup with the captured content bitmap.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.graphics.Bitmap

interface SharePopupListener {

    fun onClickAction(type: ShareType, image: Bitmap)

}
