// Stand-in for the athena SDK's log-tag helper (tv.athena.util.kotlin, not served).
package tv.athena.util.kotlin

/** The object's class name, as a log tag. */
fun logTag(any: Any): String = any.javaClass.simpleName
