package ads.impl.base

/**
 * Shared constants for moment edit states, deletion selection flags, grid span count and result
 * keys.
 */
const val EDIT_STATE_IDLE = 0
const val EDIT_STATE_ING = 1
const val DELETE_SELECTED = 1
const val DELETE_UNSELECTED = 0
const val MOMENT_SPAN_COUNT = 3
const val RESULT_CURRENT_POSITION_KEY = "RESULT_CURRENT_POSITION_KEY"
const val RESULT_DELETE_MOMENT_LIST_KEY = "RESULT_DELETE_MOMENT_LIST_KEY"
