/*
 * Activity helpers: one commits a fragment into a container view, and one returns the first child
 * of the window's content frame, or null.
 */
package com.welrinor.yixuebangbang.extensions

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun AppCompatActivity.addFragment(layoutRes: Int, otherFragment: Fragment) {
    // commit() is asynchronous, so the fragment is attached only when the transaction later runs.
    supportFragmentManager.beginTransaction().add(layoutRes, otherFragment).commit()
}

val Activity.contentView: View?
    get() {
        val contentParent: ViewGroup? = findViewById(android.R.id.content)
        return contentParent?.getChildAt(0)

    }
