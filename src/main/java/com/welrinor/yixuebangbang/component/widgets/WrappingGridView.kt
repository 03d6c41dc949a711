package com.welrinor.yixuebangbang.component.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that is as tall as all its rows, so it can sit inside a ScrollView and show every
 * item without scrolling itself.
 */
class WrappingGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest size a measure spec can carry, so every row is measured.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
