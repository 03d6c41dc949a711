package com.welrinor.yixuebangbang.study

/**
 * EventBus message: the user has joined the competition matchId.
 */
class CompetitionJoinedEvent(val matchId: Int)
