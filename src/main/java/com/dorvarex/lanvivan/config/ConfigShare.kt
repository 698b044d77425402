/*
 * Keeps the graphics Config in a process-wide cache backed by the ConfigShare SharedPreferences
 * file, and builds a recommended Config from CPU ini data. saveConfig and saveSetting write
 * through to both the cache and the preferences. getConfig reads the preferences only while the
 * cache is empty and then keeps returning the cached object. Both save paths set the has flag to
 * setting != 0. getRecommendConfig hands a callback to GfxPresenter, caches what that callback
 * produces, and answers later calls straight from the cache.
 */
package com.dorvarex.lanvivan.config

import android.content.Context
import com.dorvarex.lanvivan.Constants

class ConfigShare {

    companion object {
        private const val PREFS_NAME = "ConfigShare"
        private const val SETTING_KEY = "KEY_SETTING"
        private const val RESOLUTION_KEY = "KEY_RESOLUTION"
        private const val GRAPHICS_KEY = "KEY_GRAPHICS"
        private const val FPS_KEY = "KEY_FPS"
        private const val ANTI_ALIASING_KEY = "KEY_ANTI_ALIASING"
        private const val STYLE_KEY = "KEY_STYLE"
        private const val LIGHT_EFFECT_KEY = "KEY_LIGHT_EFFECT"
        private const val SHADOW_KEY = "KEY_SHADOW"
        private const val GPU_KEY = "KEY_GPU"
        private const val HAS_KEY = "KEY_HAS"

        private const val DEFAULT_SETTING = 0
        private const val DEFAULT_RESOLUTION = 5
        private const val DEFAULT_GRAPHICS = 4
        private const val DEFAULT_FPS = 2
        private const val DEFAULT_ANTI_ALIASING = 0
        private const val DEFAULT_STYLE = 0
        private const val DEFAULT_LIGHT_EFFECT = 3

        /**
         * Shared by all callers; once it is set, getConfig never reads the preferences again, so
         * other writes to the same file are not seen.
         */
        private var config: Config? = null
        /**
         * Null until the first CPU ini load succeeds.
         */
        private var recommendConfig: Config? = null

        fun saveConfig(context: Context?, config: Config) {
            // The cache holds the caller's own object, so setting has here also changes the Config
            // that was passed in.
            ConfigShare.config = config
            ConfigShare.config?.has = config.setting != 0
            // With a null context only the in-memory cache changes and the stored values stay as
            // they were.
            if (context != null) {
                val settings = context.getSharedPreferences(PREFS_NAME, 0)
                val editor = settings.edit()
                editor.putInt(SETTING_KEY, config.setting)
                editor.putInt(RESOLUTION_KEY, config.resolution)
                editor.putInt(GRAPHICS_KEY, config.graphics)
                editor.putInt(FPS_KEY, config.fps)
                editor.putInt(ANTI_ALIASING_KEY, config.antiAliasing)
                editor.putInt(STYLE_KEY, config.style)
                editor.putInt(LIGHT_EFFECT_KEY, config.lightEffect)
                editor.putBoolean(SHADOW_KEY, config.shadow)
                editor.putBoolean(GPU_KEY, config.gpu)
                editor.putBoolean(HAS_KEY, config.has)
                // apply writes in the background, but the cache already holds the new values, so
                // getConfig returns them at once.
                editor.apply()
            }
        }

        /**
         * Reads the preferences directly and skips the cache, so after saveConfig with a null
         * context it can differ from getConfig().setting.
         */
        fun getSetting(context: Context): Int {
            val settings = context.getSharedPreferences(PREFS_NAME, 0)
            return settings.getInt(SETTING_KEY, DEFAULT_SETTING)
        }

        fun saveSetting(context: Context?, setting: Int) {
            // Without a cached config only preferences change, and HAS_KEY is still derived
            // from the setting.
            config?.setting = setting
            config?.has = setting != 0
            if (context != null) {
                val settings = context.getSharedPreferences(PREFS_NAME, 0)
                val editor = settings.edit()
                editor.putInt(SETTING_KEY, setting)
                editor.putBoolean(HAS_KEY, setting != 0)
                editor.apply()
            }
        }

        fun getConfig(context: Context): Config {
            if (config != null) {
                return config!!
            }
            val settings = context.getSharedPreferences(PREFS_NAME, 0)
            // When nothing is stored, this gives setting 0, resolution 5, graphics 4, fps 2,
            // anti-aliasing 0, style 0, light effect 3, shadow and gpu on, and has false.
            val config = Config(
                    settings.getInt(SETTING_KEY, DEFAULT_SETTING),
                    settings.getInt(RESOLUTION_KEY, DEFAULT_RESOLUTION),
                    settings.getInt(GRAPHICS_KEY, DEFAULT_GRAPHICS),
                    settings.getInt(FPS_KEY, DEFAULT_FPS),
                    settings.getInt(ANTI_ALIASING_KEY, DEFAULT_ANTI_ALIASING),
                    settings.getInt(STYLE_KEY, DEFAULT_STYLE),
                    settings.getInt(LIGHT_EFFECT_KEY, DEFAULT_LIGHT_EFFECT),
                    settings.getBoolean(SHADOW_KEY, true),
                    settings.getBoolean(GPU_KEY, true),
                    settings.getBoolean(HAS_KEY, false)
            )
            ConfigShare.config = config
            return ConfigShare.config!!
        }

        fun getRecommendConfig(context: Context, value: (Config) -> Unit) {
            if (recommendConfig == null) {
                // Every call made while recommendConfig is still null goes through
                // GfxPresenter.init again, even if an earlier load has not finished.
                GfxPresenter.init(object : GfxContract.View {
                    override fun getCxt(): Context {
                        return context
                    }

                    override fun setPresenter(presenter: GfxContract.Presenter) {
                        // The result comes only through setPresenter, inside the presenter's CPU
                        // load callback.
                        presenter.loadCpuConfig {
                            // If no CPU ini config is available, value is never called.
                            presenter.getCpuIniConfig()?.let {
                                // Setting 0, graphics 4 and gpu on are fixed; the other quality
                                // fields come from the ini through each Constants type's fromIni,
                                // and has is false.
                                recommendConfig = Config(0,
                                        Constants.Resolution.fromIni(it),
                                        4,
                                        Constants.FPS.fromIni(it),
                                        Constants.AntiAliasing.fromIni(it),
                                        Constants.Style.fromIni(it),
                                        Constants.LightEffects.fromIni(it),
                                        Constants.Shadows.fromIni(it),
                                        true, false)
                                value(recommendConfig!!)
                            }
                        }
                    }
                })

            } else {
                // The cached recommendation is returned at once, without loading anything.
                value(recommendConfig!!)
            }
        }
    }
}
