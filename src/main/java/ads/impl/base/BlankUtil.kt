/*
 * Null-or-empty checks overloaded by argument type. Only the String overload trims, so
 * whitespace-only text counts as blank; sequences and containers are blank only when null or of
 * size zero.
 */
package ads.impl.base

object BlankUtil {

    /**
     * 判断字符串是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(s: String?): Boolean {
        // The trim drops every character at or below space, control characters included, so "\t\n
        // " is blank.
        return s == null || s.trim { it <= ' ' }.isEmpty()
    }

    /**
     * 判断字符是否为空（这个方法有什么用）
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(character: Char?): Boolean {
        // Only null or the plain space counts; a tab is not blank here.
        return character == null || character == ' '
    }

    /**
     * 判断字符队列是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(sequence: CharSequence?): Boolean {
        return sequence == null || sequence.isEmpty()
    }

    /**
     * 判断数组是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(os: Array<Any>?): Boolean {
        return os == null || os.isEmpty()
    }

    /**
     * 判断集合数据是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    /**
     * 判断集合数据是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(set: Set<*>?): Boolean {
        return set == null || set.isEmpty()
    }

    /**
     * 判断集合数据是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(map: Map<Any, Any>?): Boolean {
        return map == null || map.isEmpty()
    }

    /**
     * 判断对象是否为空
     *
     * @return 结果
     */
    @JvmStatic
    fun isBlank(obj: Any?): Boolean {
        // Chosen when the static type is Any, so any non-null object, even an empty string typed
        // as Any, is not blank.
        return obj == null
    }
}
