package com.dorvarex.lanvivan.moments.event

/** Posted on RxBus by a moment page: what the user did on it. */
data class MomentVideoEvent(val eventType: VideoEventType)
