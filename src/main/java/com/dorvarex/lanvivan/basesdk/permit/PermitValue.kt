package com.dorvarex.lanvivan.basesdk.permit

/** The value that comes with a [PermitEvent]. */
enum class PermitValue
