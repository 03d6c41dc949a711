package com.welrinor.yixuebangbang.observer

import android.app.Activity
import android.app.ProgressDialog
import androidx.lifecycle.Observer

/**
 * Shows a modal "加载中…" dialog over [activity] while the observed value is true.
 */
@Suppress("DEPRECATION")
class LoadingObserver(private val activity: Activity) : Observer<Boolean> {
    private val dialog by lazy {
        ProgressDialog(activity).apply {
            setMessage("加载中…")
            setCancelable(false)
        }
    }

    override fun onChanged(show: Boolean?) {
        if (show == true) dialog.show() else if (dialog.isShowing) dialog.dismiss()
    }
}
