package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import ads.impl.base.EventMarker

/**
 * Carries no data; subscribers react to the event type alone.
 */
@EventMarker
class ClosePreviewEvent
