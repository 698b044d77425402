package com.dorvarex.lanvivan.home.event

import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean

/** Asks for the full list of presets. */
class SensitivityMoreEvent(val list: ArrayList<SensitivityBean>)
