package com.welrinor.yixuebangbang.mvvm.common

import android.app.Activity
import android.content.Context

/**
 * The open activities, in the order they were created.
 */
class AppManager private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * True when an activity of class [cls] other than [activity] is open.
     */
    fun isActivityInStack(activity: Activity, cls: Class<*>): Boolean =
        activities.any { it !== activity && it.javaClass == cls }

    /**
     * Finishes every open activity, which closes the app.
     */
    fun exitApp(context: Context) {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
