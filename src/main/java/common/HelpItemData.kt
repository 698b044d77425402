package common

/**
 * One help entry: its title, an optional description and its picture (0 when there is none).
 */
data class HelpItemData(val id: Int, val title: String, val desc: String, val iconRes: Int)
