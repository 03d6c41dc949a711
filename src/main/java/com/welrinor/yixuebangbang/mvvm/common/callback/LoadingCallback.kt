/*
 * A LoadSir callback whose onCreateView returns the layout_loading resource as the view for this
 * state.
 */
package com.welrinor.yixuebangbang.mvvm.common.callback

import com.kingja.loadsir.callback.Callback
import com.welrinor.yixuebangbang.R

/**
 * Description: 这个类的作用. 用于LoadSir框架，加载时显示
 *
 */
class LoadingCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.layout_loading
    }
}
