/*
 * A LoadSir callback whose onCreateView returns the layout_empty resource as the view for this
 * state.
 */
package com.welrinor.yixuebangbang.mvvm.common.callback

import com.kingja.loadsir.callback.Callback
import com.welrinor.yixuebangbang.R

/**
 * Description: 这个类的作用. 用于LoadSir框架，当数据为空时显示
 *
 */
class EmptyCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_empty
    }
}
