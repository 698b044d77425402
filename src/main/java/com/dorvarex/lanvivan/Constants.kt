package com.dorvarex.lanvivan

import com.dorvarex.lanvivan.utils.IniConfig

/**
 * The graphics options of the INI tuner. Each group lists, per INI key of the game's
 * "UserCustom DeviceProfile" section, the value each of its options writes (by option order);
 * -1 writes back the value of the "BackUp DeviceProfile" section.
 */
object Constants {

    /** The game's editions, one package (and so one UserCustom.ini) each. */
    enum class AppType { TYPE_CN, TYPE_BETA, TYPE_KR, TYPE_GP, TYPE_VN, TYPE_LITE }

    open class Group(private val values: Map<String, FloatArray>) {
        fun keys(): Array<String> = values.keys.toTypedArray()

        fun valueFor(type: Enum<*>, key: String): Float = values[key]?.getOrNull(type.ordinal) ?: -1f

        /** The first option whose values the config's section holds for every key it sets; 0 when none. */
        protected fun position(ini: IniConfig): Int {
            val options = values.values.first().size
            for (option in 0 until options) {
                val matches = values.all { (key, byOption) ->
                    val wanted = byOption[option]
                    wanted == -1f || ini.getValue("UserCustom DeviceProfile", key)?.toFloatOrNull() == wanted
                }
                if (matches) return option
            }
            return 0
        }
    }

    object Resolution : Group(mapOf(
        "r.MobileContentScaleFactor" to floatArrayOf(0.75f, 1f, 1.125f, 1.25f, 1.5f, 2f),
        "r.PUBGLDR" to floatArrayOf(-1f, -1f, -1f, -1f, -1f, -1f))) {
        enum class Type { _960x540, _1280x720, _1440_HD, _1600x900, _1920x1080, _2560x1440 }

        fun fromIni(ini: IniConfig): Int = position(ini)
    }

    object Graphics : Group(mapOf(
        "r.UserQualitySetting" to floatArrayOf(0f, 1f, 1f, 2f, 3f, 1f, 3f),
        "r.MobileHDR" to floatArrayOf(0f, 0f, 0f, 0f, 0f, 1f, 1f),
        "r.UserShadowSwitch" to floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f),
        "r.ShadowQuality" to floatArrayOf(0f, 0f, 0f, 1f, 2f, 0f, 2f),
        "r.MaterialQualityLevel" to floatArrayOf(0f, 1f, 0f, 1f, 1f, 1f, 1f),
        "r.DetailMode" to floatArrayOf(0f, 1f, 0f, 1f, 2f, 1f, 2f))) {
        enum class Type { So_Smooth, Smooth_HD, Smooth, Balanced, HD, Smooth_HDR, HDR }
    }

    object FPS : Group(mapOf("" to floatArrayOf(2f, 3f, 4f))) {
        enum class Type { _30FP, _40FP, _60FP }

        fun fromIni(ini: IniConfig): Int = position(ini)
    }

    object AntiAliasing : Group(mapOf("" to floatArrayOf(0f, 2f, 4f))) {
        enum class Type { Disable, _2X, _4X }

        fun fromIni(ini: IniConfig): Int = position(ini)
    }

    object Style : Group(mapOf("r.UserHDRSetting" to floatArrayOf(0f, 1f, 2f, 3f, 4f))) {
        enum class Type { Classic, Colorful, Realistic, Soft, Movie }

        fun fromIni(ini: IniConfig): Int = position(ini)
    }

    object LightEffects : Group(mapOf("r.BloomQuality" to floatArrayOf(0f, 1f, 2f, 3f))) {
        enum class Type { Disable, Low, Medium, high }

        fun fromIni(ini: IniConfig): Int = position(ini)
    }

    object Shadows : Group(mapOf(
        "r.UserShadowSwitch" to floatArrayOf(0f, 1f),
        "r.ShadowQuality" to floatArrayOf(0f, -1f),
        "r.Mobile.DynamicObjectShadow" to floatArrayOf(0f, 1f))) {
        enum class Type { Disable, Enable }

        fun fromIni(ini: IniConfig): Boolean = position(ini) == Type.Enable.ordinal
    }
}
