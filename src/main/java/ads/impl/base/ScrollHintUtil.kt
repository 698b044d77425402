/*
 * Tracks whether the scroll hint still needs to be shown, keeping the flag in multi-process shared
 * preferences. The stored value is read once, on first use, and is cleared the first time the hint
 * is recorded as shown.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref

object ScrollHintUtil{

    private val SCROLL_HINT_KEY = "SCROLL_HINT_KEY"

    var needShowScrollHint = true
    private var hasInit = false
    /**
     * Only the first call reads preferences; after that the in-memory flag is returned.
     */
    fun needShowScrollHint() : Boolean {
        if(!hasInit){
            needShowScrollHint = MultiProcessSharedPref.getInstance().getBoolean(SCROLL_HINT_KEY, true)
            hasInit = true
        }
        return needShowScrollHint
    }

    /**
     * Returns true only on the call that clears the flag and persists it; later calls return false
     * and write nothing.
     */
    fun saveShowScrollHint() :Boolean {
        if(needShowScrollHint){
            needShowScrollHint = false
            MultiProcessSharedPref.getInstance().putBoolean(SCROLL_HINT_KEY, needShowScrollHint)
            return true
        }
        return false
    }

}
