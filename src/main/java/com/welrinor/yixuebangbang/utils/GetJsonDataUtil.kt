package com.welrinor.yixuebangbang.utils

import android.content.Context

class GetJsonDataUtil {
    /**
     * The text of the asset [fileName].
     */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
