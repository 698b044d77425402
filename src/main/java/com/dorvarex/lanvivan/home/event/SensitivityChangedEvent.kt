package com.dorvarex.lanvivan.home.event

import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean

/** A preset was picked in the full list; position is its place in that list. */
class SensitivityChangedEvent(val sensitivityBean: SensitivityBean, val position: Int)
