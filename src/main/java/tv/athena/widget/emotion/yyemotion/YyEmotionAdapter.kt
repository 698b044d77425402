/*
 * Shows a list of emotion icons, one row per entry in smileFaces. Each row is inflated once, and
 * its image view is cached in a SmileHolder stored as the view tag. Recycled rows only get their
 * image set again. The two-argument constructor has to run before the adapter is used, because the
 * empty constructor leaves all three lateinit fields unset.
 */
package tv.athena.widget.emotion.yyemotion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import tv.athena.widget.R
import tv.athena.widget.emotion.emoji.EmojiEmotionManager

class YyEmotionAdapter : BaseAdapter {
    internal lateinit var inflater: LayoutInflater
    internal lateinit var context: Context
    internal lateinit var smileFaces: List<YyEmotion>

    constructor()

    constructor(context: Context, smileFaces: List<YyEmotion>) {
        this.context = context
        inflater = LayoutInflater.from(context)
        this.smileFaces = smileFaces
    }

    private class SmileHolder {
        internal var position: Int = 0
        internal var faceDesc: TextView? = null
        internal var imageView: ImageView? = null
    }

    override fun getCount(): Int {
        return smileFaces.size
    }

    override fun getItem(i: Int): Any {
        return smileFaces[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val holder: SmileHolder
        var convertView = convertView

        if (convertView == null) {
            holder = SmileHolder()
            convertView = inflater.inflate(R.layout.emotion_yyemotion_item, null)
            holder.position = position
            holder.imageView = convertView!!.findViewById(R.id.smileFaceIcon) as ImageView
            convertView.tag = holder
        } else {
            // A recycled row already carries the holder made when it was first inflated, so it
            // needs no new lookup.
            holder = convertView.tag as SmileHolder
        }

        val smileFace = smileFaces[position]
        // Delete is tested before blank, so a name that matches both gets the delete icon. Any
        // other name uses its own resId.
        if (EmojiEmotionManager.isDeleteEmotion(smileFace.name)) {
            holder.imageView!!.setImageResource(R.drawable.emotion_del)
        } else if (EmojiEmotionManager.isBlankEmotion(smileFace.name)) {
            holder.imageView!!.setImageDrawable(null)
        } else {
            holder.imageView!!.setImageResource(smileFace.resId)
        }

        return convertView
    }
}
