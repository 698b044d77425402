/*
 * Supplies one cell per string in the given array to an AdapterView, inflating the item layout
 * only when no recycled view is offered and caching its TextView in a Holder kept in the view's
 * tag. Each entry is checked with EmojiEmotionManager: the delete marker shows the delete drawable
 * with empty text, and any other string is shown as text with no background.
 */
package tv.athena.widget.emotion.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import tv.athena.widget.R

class EmojiEmotionAdapter(internal var context: Context, internal var emojiArray: Array<String>) : BaseAdapter() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return emojiArray.size
    }

    override fun getItem(position: Int): Any {
        return emojiArray[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView
        val holder: Holder
        if (convertView == null) {
            holder = Holder()
            convertView = inflater.inflate(R.layout.emotion_emoji_item, null)!!
            holder.emojiTxt = convertView.findViewById(R.id.emoji_txt) as TextView?
            convertView.tag = holder
        } else {
            // Only views built in the branch above get a tag, so a recycled view from this adapter
            // always carries a Holder.
            holder = convertView.tag as Holder
        }
        val emotion = emojiArray[position]
        if (EmojiEmotionManager.isDeleteEmotion(emotion)) {
            holder.emojiTxt!!.text = ""
            holder.emojiTxt!!.setBackgroundResource(R.drawable.emotion_del)
        } else {
            holder.emojiTxt!!.text = emotion
            // Clearing the background matters because a recycled view may last have shown the
            // delete marker and would keep its drawable.
            holder.emojiTxt!!.setBackgroundResource(0)
        }
        return convertView
    }

    private class Holder {
        internal var emojiTxt: TextView? = null
    }
}
