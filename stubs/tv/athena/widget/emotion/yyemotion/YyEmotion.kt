// Stand-in for the athena widget library's emoticon entry (tv.athena.widget, not served): its
// picture, its "/{xx" code and its name (or the blank/delete marker of a grid cell).
package tv.athena.widget.emotion.yyemotion

class YyEmotion(val resId: Int, val code: String, var name: String)
