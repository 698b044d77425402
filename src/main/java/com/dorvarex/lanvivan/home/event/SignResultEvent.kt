package com.dorvarex.lanvivan.home.event

/** Tells the home that a sign-in was answered, and whether it was recorded. */
class SignResultEvent(val success: Boolean)
