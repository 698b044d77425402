package com.dorvarex.lanvivan.config

import android.content.Context
import android.os.Environment
import backend.BackendServer
import com.dorvarex.lanvivan.basesdk.http.HttpFileCacheManager
import com.dorvarex.lanvivan.utils.CodeTable
import com.dorvarex.lanvivan.utils.IniConfig
import lanvivan.AppTestRunner
import lanvivan.FromAppStart.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The graphics INI tuner: the CPU's recommended config from the server, written into the game's INI. */
@RunWith(AppTestRunner::class)
class GfxTunerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            BackendServer.start()
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun cvar(line: String) = "+CVars=" + line.map { CodeTable.encodeCode(it.toString()) }.joinToString("")

    @Test
    fun recommendedConfigIsReadFromTheServersCpuConfig() {
        var recommended: Config? = null
        ConfigShare.getRecommendConfig(context) { recommended = it }
        waitUntil { recommended != null }

        val config = recommended!!
        assertEquals(listOf(4, 2, 2, 2, 2), listOf(config.resolution, config.fps, config.antiAliasing, config.style, config.lightEffect))
        assertEquals(true, config.shadow)
        // The server's answer is kept on disk for when the server can't be reached.
        val cached = HttpFileCacheManager.getInstance().get("KEY_CPU_CONFIG_CACHE")!!
        assertEquals("[UserCustom DeviceProfile]\n+CVars=", cached.substring(0, 34))
        assertTrue(cached.endsWith("\n+CVars=444D\n"))
    }

    @Test
    fun presenterCopiesTheCpuConfigOrWritesTheUsersChoicesIntoTheGamesIni() {
        val ini = File(Environment.getExternalStorageDirectory(),
            "Android/data//files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini")
        ini.parentFile!!.mkdirs()
        ini.writeText("[UserCustom DeviceProfile]\n${cvar("r.MobileContentScaleFactor=1.0")}\n" +
                "[BackUp DeviceProfile]\n${cvar("r.PUBGLDR=7")}\n")
        val shown = mutableMapOf<String, Any>()
        var handedIn: GfxContract.Presenter? = null
        GfxPresenter.init(object : GfxContract.View {
            override fun setPresenter(presenter: GfxContract.Presenter) {
                handedIn = presenter
            }

            override fun getCxt(): Context = context
            override fun showResolution(position: Int) { shown["resolution"] = position }
            override fun showGraphics(position: Int) { shown["graphics"] = position }
            override fun showFPS(position: Int) { shown["fps"] = position }
            override fun showAntiAliasing(position: Int) { shown["antiAliasing"] = position }
            override fun showStyle(position: Int) { shown["style"] = position }
            override fun showLightEffect(position: Int) { shown["lightEffect"] = position }
            override fun showShadow(on: Boolean) { shown["shadow"] = on }
            override fun showGpu(on: Boolean) { shown["gpu"] = on }
        })
        val presenter = handedIn!!
        var loaded = false
        presenter.loadCpuConfig { loaded = true }
        waitUntil { loaded }
        // each setting of the CPU config is shown in its own control (graphics is fixed, as in the recommended config)
        assertEquals(mapOf("graphics" to 4, "resolution" to 4, "fps" to 2, "antiAliasing" to 2, "style" to 2,
            "lightEffect" to 2, "shadow" to true, "gpu" to true), shown)
        presenter.apply()

        ConfigShare.saveConfig(context, Config(0, 0, 0, 0, 0, 0, 0, false, true, false))
        presenter.loadConfig()
        var written = IniConfig(ini)
        assertEquals("1.5", written.getValue("UserCustom DeviceProfile", "r.MobileContentScaleFactor"))
        assertEquals("2", written.getValue("UserCustom DeviceProfile", "r.BloomQuality"))

        ConfigShare.saveConfig(context, Config(1, 0, 4, 1, 0, 1, 0, false, true, false))
        presenter.loadConfig()
        written = IniConfig(ini)
        assertEquals("0.75", written.getValue("UserCustom DeviceProfile", "r.MobileContentScaleFactor"))
        assertEquals("7", written.getValue("UserCustom DeviceProfile", "r.PUBGLDR"))
        assertEquals("1.0", written.getValue("UserCustom DeviceProfile", "r.UserHDRSetting"))
        assertEquals("0.0", written.getValue("UserCustom DeviceProfile", "r.UserShadowSwitch"))
    }

    @Test
    fun aGameFolderThatCantBeMadeIsAnErrorAndNoCrash() {
        // a file stands where the game's data folder would go
        val blocker = File(Environment.getExternalStorageDirectory(), "Android/data/files")
        blocker.parentFile!!.mkdirs()
        blocker.writeText("")
        var handedIn: GfxContract.Presenter? = null
        GfxPresenter.init(object : GfxContract.View {
            override fun setPresenter(presenter: GfxContract.Presenter) {
                handedIn = presenter
            }

            override fun getCxt(): Context = context
        })
        handedIn!!.apply()
        var answered = false
        handedIn!!.loadCpuConfig { answered = true }
        assertTrue(answered)
    }
}
