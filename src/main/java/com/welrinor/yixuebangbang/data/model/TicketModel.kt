package com.welrinor.yixuebangbang.data.model

/**
 * A prize ticket: its name, the points it costs and its validity, from startDate to endDate
 * (milliseconds since 1970).
 */
data class TicketModel(
    val name: String,
    val pointCount: Int,
    val startDate: Long,
    val endDate: Long
)
