/*
 * Contract for handling a back press, reporting a Boolean result.
 */
package ads.impl.base

interface IBackPress {
    fun onBackPressed(): Boolean
}
