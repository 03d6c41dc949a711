/*
 * Shows a long-duration Snackbar anchored to the given view. Its own styling is hidden, and it is
 * placed full width at the top, just below the status bar. An inflated custom layout inside it
 * shows msg as the title and tip below it.
 */
package com.welrinor.yixuebangbang.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar
import com.lxj.xpopup.util.XPopupUtils
import com.welrinor.yixuebangbang.R

object SnackBarUtil {
    fun show(activity: Context,view: View, msg: String?,tip:String?) {
        try {
            val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
            // Elevation, background and padding are cleared so only the inflated content added
            // below is visible.
            snackbar.view.elevation=0f
            snackbar.view.setBackgroundColor(Color.TRANSPARENT)
            snackbar.view.setPadding(0,0,0,0);
            val snackbarLayout: Snackbar.SnackbarLayout = snackbar.view as Snackbar.SnackbarLayout;
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            // A top margin equal to the status bar height keeps the bar from drawing under it.
            params.topMargin=XPopupUtils.getStatusBarHeight()
            snackbarLayout.layoutParams = params
            val contentView = LayoutInflater.from(activity).inflate(R.layout.snack_bar_layout, null)
            contentView.findViewById<TextView>(R.id.snacl_bar_title).text=msg
            contentView.findViewById<TextView>(R.id.snacl_bar_tip).text=tip
            snackbarLayout.addView(contentView)
            snackbar.show()
        }catch (e:Exception){}
    }
}
