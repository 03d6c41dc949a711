package com.welrinor.yixuebangbang.component.widgets.titleBar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/**
 * Toolbar with a title centred over its whole width; the views put inside it in a layout keep
 * their places.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Toolbar(context, attrs) {

    private val centerTitle = TextView(context).apply {
        textSize = 18f
        setTextColor(Color.BLACK)
        setSingleLine()
    }

    init {
        addView(centerTitle, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setCenterTitle(title: CharSequence?) {
        centerTitle.text = title
    }

    fun setCenterTitleColor(color: Int) {
        centerTitle.setTextColor(color)
    }
}
