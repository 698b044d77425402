/*
 * Holds the YY emotion catalogue as a singleton. Its init block first fills SMILE_CNNAME_MAP with
 * code-to-bracketed-name pairs, then builds list with one YyEmotion per drawable, then gives each
 * entry its bracketed name and indexes it in two lookup maps. SMILE_PATTERN and SMILE_CN_PATTERN
 * match the two text forms of an emotion, the "/{xx" code and the "[名]" name, and the maps resolve
 * those to a YyEmotion. gridViewData takes a copy of list and slices it into grid pages. All
 * collections are public mutable vars shared by every caller, with no locking.
 */
package tv.athena.widget.emotion.yyemotion

import java.util.regex.Pattern
import tv.athena.widget.emotion.emoji.EmojiEmotionManager

/**
 * YY 表情数据及分页
 */
object YyEmotionManager {
    /**
     * Matches "/{" followed by either two or three characters that are none of '/', '{' or a
     * digit, or by "88". The second branch is needed because digits are excluded from the first,
     * so "/{88" matches while "/{wx" and "/{kun" match through the first branch.
     */
    val SMILE_REG = "(\\/\\{([^\\/\\{\\d]{2,3}|8{2}))"
    var SMILE_PATTERN = Pattern.compile(SMILE_REG)

    /**
     * Matches a '[' then any one or two characters then ']'. This covers every bracketed name in
     * SMILE_CNNAME_MAP, such as "[晕]" or "[微笑]", and also "[OK]".
     */
    val SMILE_CN_REG = "(\\[.{1,2}\\])"
    var SMILE_CN_PATTERN= Pattern.compile(SMILE_CN_REG)
    val EMOTION_SCALE = 1.3f
    val SMILE_COUNT = 72


    /**
     * Catalogue in panel order. gridViewData pages through it in insertion order, so the order of
     * the add calls in init is the order shown to the user.
     */
    var list = mutableListOf<YyEmotion>()

    /**
     * Keyed by the bracketed name, e.g. "[微笑]", and filled in the loop at the end of init.
     */
    var SMILEFACE_MAP = mutableMapOf<String, YyEmotion>()
    /**
     * Keyed by the "/{xx" code, e.g. "/{wx", despite the CN in its name.
     */
    var SMILEFACE_CN_MAP = mutableMapOf<String, YyEmotion>()
    /**
     * Code-to-name table. It must be filled before the loop at the end of init reads it.
     */
    var SMILE_CNNAME_MAP = mutableMapOf<String, String>()

    private fun allFaceList(): List<YyEmotion> {
        // Returns a new list holding the same YyEmotion objects. Later changes to list's
        // membership do not alter a paging pass already in progress.
        return list.toMutableList()
    }


    /**
     * 对数据分组 多页显示，每页最后一格为删除键
     */
    fun gridViewData(col: Int, row: Int): List<List<YyEmotion>> {
        val datas = mutableListOf<MutableList<YyEmotion>>()

        val l: List<YyEmotion> = allFaceList()
        // One cell of each page is reserved for the delete key. For example, col 7 and row 3 give
        // 20 emotion cells per page. col * row must be at least 2, because a value of 0 here makes
        // the division on the next line throw ArithmeticException.
        val itemCount = col * row - 1
        // Ceiling division. With 58 emotions and 20 cells per page, this gives 2 + 1 = 3 pages. An
        // empty list gives 0 pages and an empty result.
        val pageCount = l.size / itemCount + if (l.size % itemCount == 0) 0 else 1
        for (i in 0 until pageCount) {
            // Page i covers indices [i * itemCount, end). End is clamped to the list size, so the
            // last page takes only what remains, e.g. 40 until 58 gives 18 items.
            var end = i * itemCount + itemCount
            end = if (end > l.size) l.size else end
            // This local list shadows the object's list property within the loop. Inside the loop
            // body, list means the page being built.
            val list = mutableListOf<YyEmotion>()
            for (j in i * itemCount until end) {
                list.add(l[j])
            }

            //若是最后一页 将布满
            if (i == pageCount - 1 && list.size < itemCount) {
                var plate = itemCount - list.size
                while (plate-- > 0) {
                    list.add(YyEmotion(0, "", EmojiEmotionManager.BLANK_EMOTION))
                }
            }
            // Appended after any padding, so every page ends with exactly one delete cell. Each
            // page is itemCount + 1 = col * row cells long.
            list.add(YyEmotion(0, "", EmojiEmotionManager.EMOTION_DEL))
            datas.add(list)
        }
        return datas
    }



    /**
     * Kotlin runs property initializers and init blocks in source order. list and the three maps
     * are declared above, so they already exist here. Moving this block above those declarations
     * would make it use them before they are set.
     */
    init {
        SMILE_CNNAME_MAP["/{wx"] = "[微笑]"
        SMILE_CNNAME_MAP["/{tp"] = "[调皮]"
        SMILE_CNNAME_MAP["/{dx"] = "[大笑]"
        SMILE_CNNAME_MAP["/{ll"] = "[流泪]"

        SMILE_CNNAME_MAP["/{dy"] = "[得意]"
        SMILE_CNNAME_MAP["/{tx"] = "[偷笑]"
        SMILE_CNNAME_MAP["/{ka"] = "[可爱]"
        SMILE_CNNAME_MAP["/{lh"] = "[流汗]"

        SMILE_CNNAME_MAP["/{kun"] = "[困]"
        SMILE_CNNAME_MAP["/{jy"] = "[惊讶]"
        SMILE_CNNAME_MAP["/{pz"] = "[撇嘴]"
        SMILE_CNNAME_MAP["/{yun"] = "[晕]"

        SMILE_CNNAME_MAP["/{ng"] = "[难过]"
        SMILE_CNNAME_MAP["/{zs"] = "[衰]"
        SMILE_CNNAME_MAP["/{se"] = "[色]"
        SMILE_CNNAME_MAP["/{cy"] = "[抽烟]"

        SMILE_CNNAME_MAP["/{qd"] = "[敲打]"
        SMILE_CNNAME_MAP["/{yb"] = "[拥抱]"
        SMILE_CNNAME_MAP["/{mg"] = "[玫瑰]"
        SMILE_CNNAME_MAP["/{kw"] = "[枯萎]"

        SMILE_CNNAME_MAP["/{zt"] = "[猪头]"
        SMILE_CNNAME_MAP["/{wen"] = "[吻]"
        SMILE_CNNAME_MAP["/{xd"] = "[心动]"
        SMILE_CNNAME_MAP["/{xs"] = "[心碎]"

        SMILE_CNNAME_MAP["/{zd"] = "[炸弹]"
        SMILE_CNNAME_MAP["/{dao"] = "[刀]"
        SMILE_CNNAME_MAP["/{cc"] = "[臭臭]"
        SMILE_CNNAME_MAP["/{kl"] = "[骷髅]"

        SMILE_CNNAME_MAP["/{sj"] = "[睡觉]"
        SMILE_CNNAME_MAP["/{hx"] = "[害羞]"
        SMILE_CNNAME_MAP["/{88"] = "[拜拜]"
        SMILE_CNNAME_MAP["/{hk"] = "[很酷]"

        SMILE_CNNAME_MAP["/{xu"] = "[嘘]"
        SMILE_CNNAME_MAP["/{yw"] = "[疑问]"
        SMILE_CNNAME_MAP["/{by"] = "[白眼]"
        SMILE_CNNAME_MAP["/{am"] = "[傲慢]"

        SMILE_CNNAME_MAP["/{ot"] = "[呕吐]"
        SMILE_CNNAME_MAP["/{fd"] = "[奋斗]"
        SMILE_CNNAME_MAP["/{kz"] = "[口罩]"
        SMILE_CNNAME_MAP["/{hp"] = "[害怕]"

        SMILE_CNNAME_MAP["/{dai"] = "[发呆]"
        SMILE_CNNAME_MAP["/{bz"] = "[闭嘴]"
        SMILE_CNNAME_MAP["/{kx"] = "[开心]"
        SMILE_CNNAME_MAP["/{fn"] = "[发怒]"

        SMILE_CNNAME_MAP["/{zan"] = "[赞]"
        SMILE_CNNAME_MAP["/{ruo"] = "[弱]"
        SMILE_CNNAME_MAP["/{ws"] = "[握手]"
        SMILE_CNNAME_MAP["/{sl"] = "[胜利]"

        SMILE_CNNAME_MAP["/{lw"] = "[礼物]"
        SMILE_CNNAME_MAP["/{sd"] = "[闪电]"
        SMILE_CNNAME_MAP["/{bq"] = "[帮亲]"

        SMILE_CNNAME_MAP["/{bs"] = "[鄙视]"
        SMILE_CNNAME_MAP["/{gz"] = "[鼓掌]"
        SMILE_CNNAME_MAP["/{kb"] = "[扣鼻]"
        SMILE_CNNAME_MAP["/{ok"] = "[OK]"

        SMILE_CNNAME_MAP["/{qq"] = "[亲亲]"
        SMILE_CNNAME_MAP["/{wq"] = "[我去]"
        SMILE_CNNAME_MAP["/{yx"] = "[奸笑]"

        // Each entry starts with an empty third argument. Its name is assigned in the loop below,
        // from SMILE_CNNAME_MAP, through its code.
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_f88, "/{88", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fam, "/{am", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fbq, "/{bq", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fbs, "/{bs", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fby, "/{by", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fbz, "/{bz", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fcc, "/{cc", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fcy, "/{cy", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fdai, "/{dai", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fdao, "/{dao", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fdx, "/{dx", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fdy, "/{dy", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_ffd, "/{fd", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_ffn, "/{fn", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fgz, "/{gz", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fhk, "/{hk", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fhp, "/{hp", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fhx, "/{hx", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fjy, "/{jy", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fka, "/{ka", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fkb, "/{kb", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fkl, "/{kl", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fkun, "/{kun", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fkw, "/{kw", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fzt, "/{zt", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fkx, "/{kx", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fkz, "/{kz", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_flh, "/{lh", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fll, "/{ll", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_flw, "/{lw", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fmg, "/{mg", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fng, "/{ng", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fok, "/{ok", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fot, "/{ot", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fpz, "/{pz", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fqd, "/{qd", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fqq, "/{qq", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fruo, "/{ruo", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fsd, "/{sd", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fse, "/{se", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fsj, "/{sj", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fsl, "/{sl", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_ftp, "/{tp", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_ftx, "/{tx", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fwen, "/{wen", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fwq, "/{wq", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fws, "/{ws", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fwx, "/{wx", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fxd, "/{xd", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fxs, "/{xs", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fxu, "/{xu", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fyb, "/{yb", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fyun, "/{yun", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fyw, "/{yw", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fyx, "/{yx", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fzan, "/{zan", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fzd, "/{zd", ""))
        list.add(YyEmotion(tv.athena.widget.R.drawable.emotion_yy_fzs, "/{zs", ""))
        // Runs after every entry has been added, so all three maps cover the whole catalogue. Two
        // entries with the same code or name would leave only the later one in the corresponding
        // map.
        for (emotion: YyEmotion in list) {
            // A string template turns a missing map value into the text "null". Every code added
            // above has an entry in SMILE_CNNAME_MAP, so each name is a bracketed name such as
            // "[拜拜]" for "/{88".
            emotion.name = "${SMILE_CNNAME_MAP[emotion.code]}"
            SMILEFACE_CN_MAP[emotion.code] = emotion
            SMILEFACE_MAP[emotion.name] = emotion
        }

    }



}
