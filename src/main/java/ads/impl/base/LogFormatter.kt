package ads.impl.base

/** Fills a log message's format (String.format style); the text stays as it is without arguments. */
object LogFormatter {
    fun format(format: String, args: Array<Any?>): String =
        if (args.isEmpty()) format else String.format(format, *args)
}
