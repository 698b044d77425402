package util

import java.text.DateFormat
import java.util.Date

/** This time in milliseconds as the day the format gives (e.g. "2024-03-11" for yyyy-MM-dd). */
fun Long.toDayString(format: DateFormat): String = format.format(Date(this))
