package com.dorvarex.lanvivan.moments.event

enum class VideoEventType {
    /** The cover (or the image) was tapped. */
    OnCoverClick,
    /** The video started playing. */
    OnVideoStart,
    /** The player's back button, outside full screen. */
    OnNormalBackClick
}
