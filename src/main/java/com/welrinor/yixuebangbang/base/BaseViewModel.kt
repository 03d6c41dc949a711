package com.welrinor.yixuebangbang.base

import androidx.lifecycle.ViewModel

/**
 * The view-model of the data-binding screens: it holds their LiveData, which refresh reloads.
 */
abstract class BaseViewModel : ViewModel() {

    /**
     * Reloads the data; nothing by default.
     */
    open fun refresh() {
    }
}
