package com.welrinor.yixuebangbang.data.event

/**
 * EventBus message telling the screens that some of the user's data changed; type says which.
 */
class MessageEvent(val type: MessageType)
