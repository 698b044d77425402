package com.dorvarex.lanvivan.basesdk.permit

/** A permission event delivered to [IPermitEvent] listeners. */
enum class PermitEvent
