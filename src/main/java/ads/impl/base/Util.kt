package ads.impl.base

/** Small collection helpers. */
object Util {

    fun <T> asList(array: Array<T>): List<T> = array.asList()
}
