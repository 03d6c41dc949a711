// Stand-in for FitButton's util (com.github.nikartm.button.util), not served here: only the member this app calls.
package com.github.nikartm.button.util

import android.content.res.Resources

/** Converts this many dp to pixels with the screen density. */
fun Float.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density
