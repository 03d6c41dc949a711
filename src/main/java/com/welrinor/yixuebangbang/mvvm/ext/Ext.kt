/*
 * Helpers for running Rx requests off the main thread, hiding the soft keyboard and loading images
 * with Glide.
 */
package com.welrinor.yixuebangbang.mvvm.ext

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the request on an IO thread and delivers its result to [observer] on the main thread.
 */
fun <T> execute(observable: Observable<T>, observer: Observer<T>) {
    // The work runs on the IO scheduler, while every observer callback runs on the main thread, so
    // observers may touch views.
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer)
}

/**
 * This function and Activity.hideKeyboard both compile to static hideKeyboard(Activity), so this
 * one needs a different JVM name.
 */
@JvmName("hideActivityKeyboard")
fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

/**
 * With nothing focused, the decor view's window token is used.
 */
fun Activity.hideKeyboard() {
    (currentFocus ?: window.decorView).hideKeyboard()
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun ImageView.loadUrl(context: Context, url: String) {
    Glide.with(context).load(url).into(this)
}
