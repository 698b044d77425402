/*
 * Sorts a game assist by its id: one fixed id marks the sensitivity assist and every other id
 * counts as default, so the two checks always give opposite answers.
 */
package ads.impl.base

import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean

object GameAssistUtil {
    const val GAME_ASSIST_TYPE_DEFAULT = 0
    const val GAME_ASSIST_TYPE_SENSITIVITY = 1

    fun isDefaultAssist(assist : GameAssistBean) = assist.id != "tool_selectsensitivity"

    fun isSensitivityAssist(assist: GameAssistBean) = assist.id == "tool_selectsensitivity"
}
