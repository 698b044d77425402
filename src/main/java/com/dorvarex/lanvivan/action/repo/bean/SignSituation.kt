package com.dorvarex.lanvivan.action.repo.bean

/** The user's sign-in record: days signed in a row, and 1 when today is signed. */
data class SignSituation(val signDays: Int = 0, val todaySigned: Int = 0)
