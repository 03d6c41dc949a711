package com.welrinor.yixuebangbang.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * Compares now with [time] ("yyyy-MM-dd HH:mm:ss", or just the date): negative while [time]
     * is still ahead, zero or positive once it has passed. An unreadable time counts as passed.
     */
    fun compareTime(time: String): Int {
        val date = runCatching { SimpleDateFormat(PATTERN.take(time.length), Locale.CHINA).parse(time) }
            .getOrNull() ?: return 1
        return Date().compareTo(date)
    }

    /**
     * The day of [time] (ms since 1970) as "yyyy-MM-dd".
     */
    fun getDateString(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time))
}
