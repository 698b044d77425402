/*
 * Replaces emoticon text in a spannable with image spans, editing it in place as the Resolver
 * contract allows. Each match of the shared smile pattern is looked up in the name map, trimmed by
 * up to two trailing characters when longer than four. A found drawable is sized from the view's
 * text size and spanned over the resolved text.
 */
package ads.impl.base

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.style.ImageSpan
import android.widget.TextView
import com.dorvarex.lanvivan.basesdk.utils.Logger
import tv.athena.widget.emotion.yyemotion.YyEmotionManager

class EmoticonResolver : Resolver {
    override fun resolve(textView: TextView, sp: Spannable) {
        val matcher = YyEmotionManager.SMILE_PATTERN.matcher(sp)
        val context = textView.context
        while (matcher.find()) {
            var showText = matcher.group()
            var emotion = YyEmotionManager.SMILEFACE_CN_MAP[showText]
            // retry the lookup with up to two trailing characters dropped
            if (emotion == null && showText.length > 4) {
                var emoText = showText.substring(0, showText.length - 1)
                emotion = YyEmotionManager.SMILEFACE_CN_MAP[emoText]
                if (emotion == null) {
                    emoText = emoText.substring(0, emoText.length - 1)
                    emotion = YyEmotionManager.SMILEFACE_CN_MAP[emoText]
                    if (emotion == null) {
                        continue
                    }
                }
                // Shortening keeps the span on the resolved emoticon only, leaving the dropped
                // characters as plain text after it.
                showText = emoText
            }
            if (emotion != null) {
                var drawable: Drawable? = null
                try {
                    // A failed load is logged and the match stays text instead of ending the loop.
                    drawable = context.resources.getDrawable(emotion.resId)
                } catch (e: Exception) {
                    Logger.e("EmoticonResolver", "resolve " + emotion.name, e)
                }
                if (drawable != null) {
                    // For example, a 40 px text size with a scale of 1.5 gives 60 px square
                    // bounds.
                    val size = (textView.textSize * YyEmotionManager.EMOTION_SCALE).toInt()
                    drawable.setBounds(0, 0, size, size)
                    sp.setSpan(ImageSpan(drawable, showText), matcher.start(), matcher.start() + showText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
}
