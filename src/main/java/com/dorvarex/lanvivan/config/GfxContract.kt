/*
 * Defines the view and presenter pair for graphics settings. A View supplies a Context through
 * getCxt and receives positions and on/off states through the show methods. Only setPresenter and
 * getCxt must be implemented, because the others default to doing nothing, and ConfigShare relies
 * on this to reach the CPU ini config alone.
 */
package com.dorvarex.lanvivan.config

import android.content.Context
import com.dorvarex.lanvivan.Constants
import com.dorvarex.lanvivan.utils.IniConfig
import java.io.IOException

interface GfxContract {
    interface View {

        fun setPresenter(presenter: GfxContract.Presenter)
        fun showResolution(position: Int) = Unit
        fun showGraphics(position: Int) = Unit
        fun showFPS(position: Int) = Unit
        fun showAntiAliasing(position: Int) = Unit
        fun showStyle(position: Int) = Unit
        fun showLightEffect(position: Int) = Unit
        fun showShadow(on: Boolean) = Unit
        fun showGpu(on: Boolean) = Unit

        fun updateTime() = Unit

        fun getCxt(): Context
    }

    interface Presenter {
        @Throws(IOException::class)
        fun loadConfig()
        fun changeResolution(type: Constants.Resolution.Type)
        fun changeGraphics(type: Constants.Graphics.Type)
        fun changeFPS(type: Constants.FPS.Type)
        fun changeAntiAliasing(type: Constants.AntiAliasing.Type)
        fun changeStyle(type: Constants.Style.Type)
        fun changeLightEffects(type: Constants.LightEffects.Type)
        fun changeShadows(type: Constants.Shadows.Type)
        /**
         * ConfigShare reads getCpuIniConfig only once listener runs, and that result may be null.
         */
        fun loadCpuConfig(listener: () -> Unit)
        fun getCpuIniConfig(): IniConfig?
        fun apply()
        @Throws(IOException::class)
        fun selectAppType(appType: Constants.AppType)
    }
}
