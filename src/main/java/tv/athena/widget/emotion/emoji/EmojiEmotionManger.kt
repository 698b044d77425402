/*
 * Builds the emoji array on first request and then reuses it; the array is shared with the
 * adapter. isDeleteEmotion and isBlankEmotion recognise the two marker strings by plain equality,
 * and dipToPx converts density-independent units to pixels.
 */
package tv.athena.widget.emotion.emoji

import android.content.Context

/**
 * 表情管理
 */
object EmojiEmotionManager {
    /**
     * The array copies this value when first built, so changing it afterwards leaves the earlier
     * markers unrecognised.
     */
    var EMOTION_DEL = "emotion_del"
    var BLANK_EMOTION = "blank_emotion"
    internal var emojiEmotionArray: Array<String>? = null

    fun dipToPx(dpValue: Float, context: Context): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getEmojiEmotionArray(): Array<String> {
        if (emojiEmotionArray == null) {
            // The delete marker sits at indices 20, 41, 62, 83 and 104, so it follows every run of
            // 20 emoji, giving 105 entries.
            emojiEmotionArray = arrayOf("😃", "😁", "😂", "😲", "😳", "😘", "😌", "😭", "😰", "😉", "😊", "😜", "😌",
                    "😍", "😡", "😤", "😱", "😒", "😷", "😖", EMOTION_DEL, "😅", "😚", "😓", "😝", "😞", "😠",
                    "😢", "😧", "😏", "😣", "😨", "😔", "😪", "👿", "😊", "😄", "😣", "😴", "😔", "😟",
                    EMOTION_DEL, "👦", "👧", "👨", "👩", "👫", "👪", "💏", "🙅", "✋", "🙇", "🙈", "🐷",
                    "🐶", "👻", "👀", "🏠", "👆", "👇", "👈", "👉", EMOTION_DEL, "👌", "👏", "👊", "👍", "👎",
                    "👋", "👐", "💪", "🙌", "🙏", "💅", "💢", "❗", "❓", "⭕", "❌", "🚫", "🔞",
                    "🔥", "🎉", EMOTION_DEL, "✨", "💥", "💔", "❤", "💓", "🌀", "💦", "🎵", "🎮", "🏀",
                    "👙", "🏊", "🚶", "🏃", "🌵", "🍀", "🍃", "🌹", "🌻", "🌼", EMOTION_DEL)
        }
        return emojiEmotionArray as Array<String>
    }

    fun isDeleteEmotion(emotionStr: String): Boolean {
        return if (EMOTION_DEL == emotionStr) {
            true
        } else {
            false
        }
    }

    fun isBlankEmotion(emotionStr: String): Boolean {
        return if (BLANK_EMOTION == emotionStr) {
            true
        } else {
            false
        }
    }
}
