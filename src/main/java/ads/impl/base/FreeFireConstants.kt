package ads.impl.base

/**
 * FF定义尺寸使用1080P
 */

/**
 * 海岛大作战地图类型
 */
const val FF_MAP_TYPE_BERMUDA = 1001

/**
 * 炼狱小镇地图类型
 */
const val FF_MAP_TYPE_PURGATORY = 3001

/**
 * 默认准心颜色位置
 */
const val FD_FF_DEFAULT_SIGHT_COLOR_INDEX = -1

/**
 * 默认准心图标位置
 */
const val FD_FF_DEFAULT_SIGHT_ICON_INDEX = 0

/**
 * 准心图标默认值
 */
const val FD_FF_SP_KEY_SIGHT_ICON_DEFAULT = 0

/**
 * 准心颜色-蓝色
 */
const val FD_FF_SIGHT_COLOR_BLUE = 0

/**
 * 准心颜色-棕色
 */
const val FD_FF_SIGHT_COLOR_BROWN = 1

/**
 * 准心大小-中
 */
const val FD_FF_SIGHT_MEDIUM = 40

/**
 * 准心大小-大
 */
const val FD_FF_SIGHT_LARGE = 50

/**
 * 准心颜色-绿色
 */
const val FD_FF_SIGHT_COLOR_GREEN = 2

/**
 * 准心颜色-粉色
 */
const val FD_FF_SIGHT_COLOR_PINK = 3

/**
 * 准心颜色-红色
 */
const val FD_FF_SIGHT_COLOR_RED = 4

/**
 * 准心颜色-白色
 */
const val FD_FF_SIGHT_COLOR_WHITE = 5

/**
 * 小地图-收起
 */
const val FF_SMALL_MAP_STATE_CLOSE = 0

/**
 * 小地图-展开
 */
const val FF_SMALL_MAP_STATE_OPEN = 1

/**
 * 大小地图宽度(收起)
 */
const val FF_SMALL_MAP_WIDTH_IN_1080 = 306

/**
 * 大小地图高度(收起)
 */
const val FF_SMALL_MAP_HEIGHT_IN_1080 = 315

/**
 * 海岛大作战地图
 */
const val FF_BERMUDA_MAP_REAL_LENGTH = 1833.8f // 海岛大作战地图长
const val FF_BERMUDA_MAP_REAL_WIDTH = 1768.7f // 海岛大作战地图宽
const val FF_BERMUDA_MAP_LEFT_BOTTOM_COORDINATE_X = -401f // 海岛大作战地图 - X坐标
/**
 * These bounds lie within a few thousand units of zero, so FF_REAL_MAP_INVALID_COORDINATE
 * (-123456789) sits far outside them and cannot be mistaken for a real position.
 */
const val FF_BERMUDA_MAP_LEFT_BOTTOM_COORDINATE_Y = -796.7f // 海岛大作战地图 - Y坐标

/**
 * 炼狱小镇地图
 */
const val FF_PURGATORY_MAP_REAL_LENGTH = 1833.8f // 炼狱小镇地图长
/**
 * These values are identical to the Bermuda constants but are separate declarations, so editing
 * one set leaves the other unchanged.
 */
const val FF_PURGATORY_MAP_REAL_WIDTH = 1768.7f // 炼狱小镇地图宽
const val FF_PURGATORY_MAP_LEFT_BOTTOM_COORDINATE_X = -401f // 炼狱小镇地图 - X坐标
const val FF_PURGATORY_MAP_LEFT_BOTTOM_COORDINATE_Y = -796.7f // 炼狱小镇地图 - Y坐标

/**
 * 获取真实坐标错误返回默认值
 */
const val FF_REAL_MAP_INVALID_COORDINATE = -123456789f

/**
 * 准心悬浮窗-准心ID
 */
const val FD_FF_SP_KEY_SIGHT_ICON_ID = "sight_icon_id"

/**
 * 地图图片序号
 */
const val FF_URL_MAP_IMAGE_RES_INDEX = 1
/**
 * Indexes run 1 to 3, starting from FF_URL_MAP_IMAGE_RES_INDEX; the URLs below come in matching
 * pairs, one pair per name (res, landing, war).
 */
const val FF_URL_MAP_IMAGE_LANDING_INDEX = 2
const val FF_URL_MAP_IMAGE_WAR_INDEX = 3

/** The map images' server: the CDN, or the server that the app's setting names (BasicConfig.getServerUrl). */
private val FF_CDN = BasicConfig.getInstance().serverUrl ?: "http://cdn.toolbox.example/"

/**
 * This is read only once, when this file's non-const top-level properties are first initialised.
 * Const vals are inlined and do not trigger it, and toggling isTestEnv afterwards leaves every
 * URL below unchanged.
 */
private val FF_URL_HOST = if (BasicConfig.getInstance().isTestEnv) {
        "${FF_CDN}app_test/s/ff"
    } else {
        "${FF_CDN}app/s/ff"
    }

/**
 * Each URL is fixed from FF_URL_HOST at initialisation, so the test and production builds differ
 * only in the host path segment.
 */
val FF_URL_MAP_IMAGE_RES1 = "$FF_URL_HOST/ff_resmap_res1.png"
val FF_URL_MAP_IMAGE_RES2 = "$FF_URL_HOST/ff_resmap_res2.png"
val FF_URL_MAP_IMAGE_LANDING1 = "$FF_URL_HOST/ff_resmap_landing1.png"
val FF_URL_MAP_IMAGE_LANDING2 = "$FF_URL_HOST/ff_resmap_landing2.png"
val FF_URL_MAP_IMAGE_WAR1 = "$FF_URL_HOST/ff_resmap_war1.png"
val FF_URL_MAP_IMAGE_WAR2 = "$FF_URL_HOST/ff_resmap_war2.png"


/**
 * 准心悬浮窗-准心序号
 */
const val FD_FF_SP_KEY_SIGHT_ICON_INDEX = "sight_icon_index"

/**
 * 准心悬浮窗-颜色序号
 */
const val FD_FF_SP_KEY_SIGHT_COLOR_INDEX = "sight_color_index"

/**
 * 准心悬浮窗-准心大小
 */
const val FD_FF_SP_KEY_SIGHT_SIZE = "sight_size"

// Free Fire APP

/**
 * FreeFireTH 包名
 */
const val FF_PKG_NAME = "com.dts.freefireth"


/**
 * 悬浮窗插件和FreeFireTH APP通信的key 表示命令
 */
const val METHOD_KEY = "method"

/**
 * 【命令】保存在游戏内的精彩剪辑
 */
const val METHOD_SAVE_MOMENT = "saveMoment"

const val METHOD_REPOR_HIIDO = "reportHiido"

/**
 * 【命令】停止启动动画
 */
const val METHOD_STOP_LAUNCH_ANIMATION = "launchAnimation"

/**
 * (入参)
 * [METHOD_SAVE_MOMENT] 【命令】保存在游戏内的精彩剪辑 需要带上
 * 保存副本数据地址
 */
const val KEY_HIGH_LIGHT_MOMENT = "high_light_moment"

/**
 * 通用hiido命令
 */
const val KEY_REPORT_HIIDO_EVENT = "reportHiidoEvent"

/**
 * [KEY_REPORT_HIIDO_EVENT] hiido数据集合
 */
const val KEY_REPORT_HIIDO_DATA_ARRAY = "reportHiidoDataArray"

/**
 * 副本录制：是否录制过
 */
const val KEY_HAVE_USED_RECORD = "have_used_record"

const val FF_GAME_ACTIVITY_NAME = "com.dts.freefireth.FFMainActivity"

/**
 * Renaming this file name leaves values written under the old name unread.
 */
const val FF_SP_FILE = "FF_WINDOW_SP"

/**
 * 地图资源上次加载完成的版本名称
 */
const val FF_SP_KEY_RES_MAP_LAST_SELECT = "FF_RES_MAP_LAST_SELECT"

/**
 * 地图资源上次加载完成有效时间
 */
const val FF_SP_KEY_RES_MAP_LOAD_TIME = "FF_RES_MAP_LOAD_TIME"

/**
 * 灵敏度：上次点击的文件名称
 */
const val FF_SP_KEY_LAST_SENSITIVITY_FILE_MA5 = "last_sensitivity_file_ma5"

/**
 * 地图pro - 引导是否展示过
 */
const val FF_SP_KEY_MAP_PRO_GUIDE_SHOWN = "map_pro_guide_shown"

/**
 * 游戏助力：上次点击的checkbox 控件ID
 */
const val GAME_ASSIST_CHECKED_ID_KEY = "GAME_ASSIST_CHECKED_ID_KEY"

/**
 * 游戏录制选项缓存值
 */
const val GAME_RECORD_OPTION_KEY = "GAME_RECORD_OPTION_KEY"

/**
 * 工具配置节点
 */
const val FF_SP_KEY_ID_TOOL_TOOL_CROSSHAIRFF = "tool_crosshairff"
const val FF_SP_KEY_ID_TOOL_MOVEASSISTANT = "tool_moveassistant"
const val FF_SP_KEY_ID_TOOL_MAPPRO = "tool_mappro"
const val FF_SP_KEY_ID_TOOL_AIRLINE = "tool_airline"
const val FF_SP_KEY_ID_TOOL_SELECTSEN_SITIVITY = "tool_selectsensitivity"
const val FF_SP_KEY_ID_TOOL_GAME_MODE = "tool_gamemode"
const val FF_SP_KEY_ID_TOOL_HIGHLIGHTRECORDER = "tool_highlightrecorder"


/**
 * The OFF = 0 and ON = 1 constants below are this switch's two values.
 */
const val KEY_FF_SPECIAL_SCREEN_COMPATIBLE_SWITCH = "ff_special_screen_compatible_switch"

/**
 * 特殊屏幕兼容性配置 Key
 * 关
 */
const val FF_SPECIAL_SCREEN_COMPATIBLE_SWITCH_OFF = 0

/**
 * 特殊屏幕兼容性配置 Key
 * 开
 */
const val FF_SPECIAL_SCREEN_COMPATIBLE_SWITCH_ON = 1
