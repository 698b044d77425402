package com.dorvarex.lanvivan.home.event

/** Asks the home to show the tab at tabIndex. */
class ChangeTabEvent(val tabIndex: Int)
