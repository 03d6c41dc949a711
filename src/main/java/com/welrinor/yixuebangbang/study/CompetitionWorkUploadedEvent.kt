package com.welrinor.yixuebangbang.study

/**
 * EventBus message: the user's work for the competition matchId has been uploaded and submitted.
 */
class CompetitionWorkUploadedEvent(val matchId: Int)
