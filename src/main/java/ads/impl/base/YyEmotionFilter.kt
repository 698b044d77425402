/*
 * Replaces emotion codes in a Spannable with square ImageSpans sized from textSize, looking each
 * regex match up in YyEmotionManager's map. A miss longer than four characters is retried with
 * one, then two trailing characters dropped, and the span covers only the part that matched.
 */
package ads.impl.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.Spanned
import android.text.style.ImageSpan
import com.dorvarex.lanvivan.basesdk.utils.Logger
import tv.athena.widget.emotion.yyemotion.YyEmotion
import tv.athena.widget.emotion.yyemotion.YyEmotionManager

class YyEmotionFilter : BaseRichTextFilter() {
    override fun parseSpannable(context: Context, spannable: Spannable, textSize: Int) {
        val m = YyEmotionManager.SMILE_PATTERN.matcher(spannable)
        val size = (textSize * YyEmotionManager.EMOTION_SCALE).toInt()
        while (m.find()) {
            var emoticon = m.group()
            var smiley: YyEmotion? = YyEmotionManager.SMILEFACE_CN_MAP[emoticon]
            // retry without up to two trailing characters
            if (smiley == null && emoticon.length > 4) {
                emoticon = emoticon.substring(0, emoticon.length - 1)
                smiley = YyEmotionManager.SMILEFACE_CN_MAP[emoticon]
                if (smiley == null) {
                    emoticon = emoticon.substring(0, emoticon.length - 1)
                    smiley = YyEmotionManager.SMILEFACE_CN_MAP[emoticon]
                    if (smiley == null) {
                        continue
                    }
                }
            }
            // getDrawable can throw when the resource is missing; the error is logged and that
            // emotion stays plain text.
            var drawable: Drawable? = smiley?.let {

                try {
                    context.resources.getDrawable(smiley.resId)
                } catch (e: Exception) {
                    Logger.e("EmoticonResolver", "resolve ${smiley.name}", e)
                    null
                }
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size)
                val span = ImageSpan(drawable, emoticon)
                // The end offset uses the possibly trimmed code, so a 6-character match trimmed to
                // 5 spans m.start() to m.start()+5 and the dropped character stays text.
                setSpan(span, spannable, m.start(), m.start() + emoticon.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            }
        }
    }

}
