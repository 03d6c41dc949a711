/*
 * Backs delegated properties with one SharedPreferences file named after the package. setContext
 * must run before any read, write or clear; otherwise the lateinit field throws. The type of the
 * default picks the getter, and the type of the written value picks the putter.
 */
package com.welrinor.yixuebangbang.mvvm.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under [name]; reads give [default] until it is
 * written. Boolean, Int, Long, Float and String values.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private lateinit var preferences: SharedPreferences

        fun setContext(context: Context) {
            preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        }

        @SuppressLint("ApplySharedPref")
        fun clear() {
            // commit writes synchronously, so the cleared values are on disk when this returns.
            preferences.edit().clear().commit()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        // For example, Preference("count", 0) reads with getInt. Any default that is not Boolean,
        // Int, Long or Float, null included, is read as a String.
        when (default) {
            is Boolean -> getBoolean(name, default)
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is Float -> getFloat(name, default)
            else -> getString(name, default as String?)
        } as T
    }

    @SuppressLint("ApplySharedPref")
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(preferences.edit()) {
            // A value of any other type reaches the String? cast in the else branch and throws
            // ClassCastException. A null is stored with putString.
            when (value) {
                is Boolean -> putBoolean(name, value)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                else -> putString(name, value as String?)
            }
        }.commit()
    }
}
