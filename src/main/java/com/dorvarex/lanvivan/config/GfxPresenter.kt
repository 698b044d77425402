/*
 * Drives a graphics-settings screen by keeping two INI configs side by side: a writable user file
 * that apply() opens under external storage, and a reference config that loadCpuConfig() fetches
 * on an IO thread, caches, and parses on the main thread. The reference config feeds the view
 * through the show* methods and fills in groups through the copy* methods. The change* methods
 * write chosen presets into the "UserCustom DeviceProfile" section of the user file and flag their
 * group as changed. loadConfig() either replays a stored setting or copies unflagged groups, then
 * saves. apply() must run first, since almost every method returns early while the user file is
 * missing or hasError is set.
 */
package com.dorvarex.lanvivan.config

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.dorvarex.lanvivan.Constants
import com.dorvarex.lanvivan.Constants.AntiAliasing
import com.dorvarex.lanvivan.Constants.AppType
import com.dorvarex.lanvivan.Constants.FPS
import com.dorvarex.lanvivan.Constants.Graphics
import com.dorvarex.lanvivan.Constants.LightEffects
import com.dorvarex.lanvivan.Constants.Resolution
import com.dorvarex.lanvivan.Constants.Shadows
import com.dorvarex.lanvivan.Constants.Style
import com.dorvarex.lanvivan.basesdk.http.HttpFileCacheManager
import com.dorvarex.lanvivan.utils.IniConfig
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import ads.impl.base.GfxConfigDataRepository

/**
 * The constructor is private, so instances come only from the companion's init(); the init block
 * hands the new presenter to the view, which is the only place the reference ends up.
 */
internal class GfxPresenter private constructor(private val view: GfxContract.View) : GfxContract.Presenter {

    /**
     * Taken once from the view at construction; later used to open the bundled asset and to read
     * ConfigShare.
     */
    private val mContext: Context = view.getCxt()
    private var appType = Constants.AppType.TYPE_GP
    /**
     * Writable user config opened by apply(); it stays null until apply() succeeds.
     */
    private var mIniConfig: IniConfig? = null
    /**
     * Reference config parsed by loadCpuConfig(); it is the source for both the show* and the
     * copy* methods.
     */
    private var mCpuIniConfig: IniConfig? = null
    /**
     * Kept so that a repeated loadCpuConfig() disposes the pending request. A disposed request
     * never reaches its consumers, so its listener is not called.
     */
    private var mCpuDisposable: Disposable? = null

    init {
        view.setPresenter(this)
    }

    /**
     * Set when apply() cannot create or open the user file. Most methods check it and return
     * silently.
     */
    private var hasError = false
    /**
     * The changed* flags mark groups already set through a change* call, so the copy* pass in
     * loadConfig() will not overwrite them. apply() clears them.
     */
    private var changedResolution = false
    private var changedGraphics = false
    private var changedFps = false
    private var changedStyle = false
    private var changedLightEffects = false
    private var changedAntiAliasing = false
    private var changedShadows = false

    /**
     * Reopens the user file for the new type, which also resets every changed* flag.
     */
    override fun selectAppType(appType: AppType) {
        this.appType = appType
        apply()
    }

    override fun apply() {
        // Companion flag shared by all instances; it only records that apply() has run at least
        // once.
        isLoad = true
        changedResolution = false
        changedGraphics = false
        changedFps = false
        changedStyle = false
        changedLightEffects = false
        changedAntiAliasing = false
        changedAntiAliasing = false
        changedShadows = false

        // A when over the enum used as an expression must be exhaustive, so a new AppType entry
        // will not compile until it is mapped here.
        val packageName: String = when (appType) {
            AppType.TYPE_CN -> ""
            AppType.TYPE_BETA -> ""
            AppType.TYPE_KR -> ""
            AppType.TYPE_GP -> ""
            AppType.TYPE_VN -> ""
            AppType.TYPE_LITE -> ""
        }

        // Resolves to <external storage>/Android/data/<packageName>/files/... ending in
        // UserCustom.ini, inside the data directory of the selected app type.
        val file = File(String.format("%s/Android/data/%s/files/UE4Game/ShadowTrackerExtra/ShadowTrackerExtra/Saved/Config/Android/UserCustom.ini", Environment.getExternalStorageDirectory(), packageName))
        try {
            // The result of mkdirs is ignored; a missing directory shows up as an IOException from
            // createNewFile below, which sets hasError.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            // A freshly created file gives a config with no values, so later putValue calls build
            // it up from nothing.
            mIniConfig = IniConfig(file)
        } catch (e: IOException) {
            e.printStackTrace()
            hasError = true
        }

    }

    /**
     * The listener is called once for each request that runs to the end: at once when hasError is
     * set, after the view updates on success, or from the error consumer.
     */
    override fun loadCpuConfig(listener: () -> Unit) {
        if (hasError) {
            listener.invoke()
            return
        }
        mCpuDisposable?.dispose()
        // The create block runs on Schedulers.io() and emits one reader. Any throwable escaping
        // it, such as a failure opening the fallback asset, is routed by RxJava to the error
        // consumer.
        mCpuDisposable = Observable.create(ObservableOnSubscribe<BufferedReader> {
            try {
                val response = GfxConfigDataRepository.getInstance().fetchConfig()
                if (response.isSuccessful) {
                    val model = response.body()
                    // A null body or null data becomes an empty string. That is not cached but is
                    // still emitted, which yields an empty reference config.
                    val data = if (model?.data == null) "" else model.data!!
                    if (data.isNotEmpty()) {
                        HttpFileCacheManager.getInstance().put(KEY_CPU_CONFIG_CACHE, data)
                    }
                    it.onNext(BufferedReader(StringReader(data)))
                } else {
                    // A non-success HTTP response falls back to the last cached body, or to the
                    // bundled asset.
                    it.onNext(cacheData)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                it.onNext(cacheData)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<BufferedReader> { it ->
            mCpuIniConfig = IniConfig(it)
            // Runs on the main thread after mCpuIniConfig is replaced. The show* calls below pass
            // their guard because the reference config is now non-null.
            view.updateTime()
            showGraphics()
            showResolution()
            showFPS()
            showStyle()
            showLightEffects()
            showAntiAliasing()
            showShadows()
            showGpu()
            listener.invoke()
        }, object : Consumer<Throwable> {
            // Logs and still calls the listener, so the caller is not left waiting; mCpuIniConfig
            // keeps whatever an earlier request produced.
            override fun accept(t: Throwable) {
                t.printStackTrace()
                listener.invoke()
            }
        })
    }


    // Uses the cached server config, or the bundled default config when nothing is cached.
    private val cacheData: BufferedReader
        /**
         * Each access builds a new reader; it throws IOException when the asset cannot be opened.
         */
        @Throws(IOException::class)
        get() {
            // This cache entry is written only by loadCpuConfig(), and only when the server
            // returned non-empty data.
            val string = HttpFileCacheManager.getInstance().get(KEY_CPU_CONFIG_CACHE)
            return if (string == null) {
                val resources = mContext.getResources()
                val open = resources.getAssets().open("pubg_default_config.ini")
                BufferedReader(InputStreamReader(open))
            } else {
                BufferedReader(StringReader(string))
            }
        }

    /**
     * Returns null until a loadCpuConfig() request has completed successfully.
     */
    override fun getCpuIniConfig(): IniConfig? {
        return mCpuIniConfig
    }

    /**
     * Every show* method follows the same pattern: it skips on error or a missing reference
     * config, and otherwise passes the group's value to the view.
     */
    private fun showGraphics() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        // Unlike the other show* methods, this one passes a fixed argument and does not read
        // mCpuIniConfig.
        view.showGraphics(4)
    }

    private fun showResolution() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        // Resolution.fromIni derives the current choice from the reference config; FPS, Style,
        // LightEffects, AntiAliasing and Shadows are handled the same way below.
        view.showResolution(Resolution.fromIni(mCpuIniConfig!!))
    }

    private fun showFPS() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        view.showFPS(FPS.fromIni(mCpuIniConfig!!))
    }

    private fun showStyle() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        view.showStyle(Style.fromIni(mCpuIniConfig!!))
    }

    private fun showLightEffects() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        view.showLightEffect(LightEffects.fromIni(mCpuIniConfig!!))
    }

    private fun showAntiAliasing() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        view.showAntiAliasing(AntiAliasing.fromIni(mCpuIniConfig!!))
    }

    private fun showShadows() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        view.showShadow(Shadows.fromIni(mCpuIniConfig!!))
    }

    private fun showGpu() {
        if (hasError || mCpuIniConfig == null) {
            return
        }
        // Always reports true once a reference config exists.
        view.showGpu(true)
    }


    /**
     * Needs a successful apply(). Results are written into mIniConfig and persisted once at the
     * end.
     */
    override fun loadConfig() {
        if (hasError || mIniConfig == null) {
            return
        }
        // A stored recommended setting wins; otherwise the untouched groups are copied from the CPU config.
        val configure = ConfigShare.getConfig(mContext)
        // The stored branch calls change* for every group in this order, so later groups win on
        // shared keys. Resolution overwrites the r.MobileContentScaleFactor set by graphics, light
        // effects overwrites r.BloomQuality, and shadow overwrites the shadow keys.
        if (configure.has && configure.setting == 1) {
            applyGraphicsAt(configure.graphics)
            applyFpsAt(configure.fps)
            applyResolutionAt(configure.resolution)
            applyStyles(configure.style)
            applyLightEffectsAt(configure.lightEffect)
            applyAntiAliasingAt(configure.antiAliasing)
            applyShadow(configure.shadow)
        } else {
            copyGraphicsSettings()
            copyFpsSettings()
            copyResolutionSettings()
            copyStyleSettings()
            copyLightEffectsSettings()
            copyAntiAliasingSettings()
            copyShadowsSettings()
        }

        try {
            // A failed save is only logged; the edits stay in mIniConfig, so the next successful
            // save writes them.
            mIniConfig?.save()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Every copy* method copies only non-empty values for the group's keys. TextUtils.isEmpty
     * treats null and "" alike, so a key absent from the reference config keeps its value in the
     * user file.
     */
    private fun copyResolutionSettings() {
        if (changedResolution || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        // For example, if the reference config holds r.MobileContentScaleFactor=1.5 and the group
        // lists that key, the user file receives 1.5 under "UserCustom DeviceProfile".
        for (key in Resolution.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }
    }

    /**
     * Shares keys such as r.MobileContentScaleFactor and r.ShadowQuality with other groups;
     * running last, copyShadowsSettings overrides those shadow keys.
     */
    private fun copyGraphicsSettings() {
        if (changedGraphics || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        for (key in Graphics.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }
    }

    private fun copyFpsSettings() {
        if (changedFps || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        for (key in FPS.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }
    }

    private fun copyStyleSettings() {
        if (changedStyle || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        for (key in Style.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }
    }


    private fun copyLightEffectsSettings() {
        if (changedLightEffects || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        for (key in LightEffects.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }
    }


    private fun copyAntiAliasingSettings() {
        if (changedAntiAliasing || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        for (key in AntiAliasing.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }
    }

    private fun copyShadowsSettings() {
        if (changedShadows || mCpuIniConfig == null || mIniConfig == null) {
            return
        }
        for (key in Shadows.keys()) {
            val value = mCpuIniConfig!!.getValue("UserCustom DeviceProfile", key)
            if (!TextUtils.isEmpty(value)) {
                mIniConfig!!.putValue("UserCustom DeviceProfile", key, value)
            }
        }

    }

    // -1 restores the value from the "BackUp DeviceProfile" section.
    private fun setValue(value: Float, key: String) {
        if (hasError || mIniConfig == null) {
            return
        }
        // Other values go through Float.toString, so 1f is written as "1.0" and 0.75f as "0.75".
        val newValue: String?
        if (value == -1f) {
            newValue = mIniConfig!!.getValue("BackUp DeviceProfile", key)
        } else {
            newValue = value.toString()
        }
        // When the backup section has no entry for the key, nothing is written and the current
        // value stays.
        if (newValue != null) {
            mIniConfig!!.putValue("UserCustom DeviceProfile", key, newValue)
        }
    }

    override fun changeResolution(type: Resolution.Type) {
        if (hasError || mIniConfig == null) {
            return
        }
        // Resolution.valueFor supplies a value for each key, or -1 to restore the backup.
        for (key in arrayOf("r.MobileContentScaleFactor", "r.PUBGLDR")) {
            setValue(Resolution.valueFor(type, key), key)
        }
        // Set after writing, so a following loadConfig() leaves this group alone instead of
        // copying reference values over it.
        changedResolution = true
    }

    override fun changeGraphics(type: Graphics.Type) {
        if (hasError || mIniConfig == null) {
            return
        }

        val key = arrayOf("r.UserQualitySetting",
                "r.UserShadowSwitch",
                "r.ShadowQuality",
                "r.MobileContentScaleFactor",
                "r.MobileHDR",
                "r.Mobile.SceneColorFormat",
                "r.BloomQuality",
                "",
                "r.MaterialQualityLevel",
                "r.Shadow.MaxCSMResolution",
                "r.Shadow.CSM.MaxMobileCascades",
                "r.Shadow.DistanceScale",
                "r.Mobile.DynamicObjectShadow",
                "r.StaticMeshLODDistanceScale",
                "foliage.LODDistanceScale",
                "r.DetailMode",
                "r.Streaming.PoolSize",
                "r.EmitterSpawnRateScale",
                "r.ParticleLODBias",
                "r.MobileNumDynamicPointLights",
                "r.DepthOfFieldQuality",
                "r.RefractionQuality",
                "foliage.MinLOD",
                "r.MaxAnisotropy")
        // Several of these keys also belong to other groups, so a later change to resolution,
        // light effects or shadows overrides what this writes.
        for (k in key) {
            setValue(Graphics.valueFor(type, k), k)
        }
        // Flags only the graphics group, even though shadow and resolution keys were written too;
        // their copy* methods can still overwrite those keys.
        changedGraphics = true
    }

    override fun changeFPS(type: FPS.Type) {
        if (hasError || mIniConfig == null) {
            return
        }
        val key = arrayOf("", "", "", "")
        for (k in key) {
            setValue(FPS.valueFor(type, k), k)
        }
        changedFps = true
    }

    override fun changeStyle(type: Style.Type) {
        if (hasError || mIniConfig == null) {
            return
        }
        // A one-key loop keeps the same shape as the other change* methods.
        for (key in arrayOf("r.UserHDRSetting")) {
            setValue(Style.valueFor(type, key), key)
        }
        changedStyle = true
    }

    override fun changeLightEffects(type: LightEffects.Type) {
        if (hasError || mIniConfig == null) {
            return
        }
        for (key in arrayOf("r.BloomQuality")) {
            setValue(LightEffects.valueFor(type, key), key)
        }
        changedLightEffects = true
    }

    override fun changeAntiAliasing(type: AntiAliasing.Type) {
        if (hasError || mIniConfig == null) {
            return
        }
        val key = arrayOf("","","","")
        for (k in key) {
            setValue(AntiAliasing.valueFor(type, k), k)
        }
        changedAntiAliasing = true
    }

    override fun changeShadows(type: Shadows.Type) {
        if (hasError || mIniConfig == null) {
            return
        }
        // Overlaps the graphics keys, so calling this after changeGraphics replaces its shadow
        // values.
        val key = arrayOf("r.ShadowQuality",
                "r.Shadow.MaxCSMResolution",
                "r.Shadow.CSM.MaxMobileCascades",
                "r.Shadow.DistanceScale",
                "r.Mobile.DynamicObjectShadow",
                "r.UserShadowSwitch")

        for (k in key) {
            setValue(Shadows.valueFor(type, k), k)
        }
        changedShadows = true
    }

    /**
     * The checkbox state maps directly to Enable or Disable.
     */
    private fun applyShadow(isChecked: Boolean) {
        if (isChecked) {
            changeShadows(Shadows.Type.Enable)
        } else {
            changeShadows(Shadows.Type.Disable)
        }
    }

    /**
     * Values outside 0..3 match no branch, so the group is not written. In the stored branch of
     * loadConfig() no copy happens either, leaving whatever the user file already had.
     */
    private fun applyLightEffectsAt(lightEffectsAt: Int) {
        when (lightEffectsAt) {
            0 -> changeLightEffects(LightEffects.Type.Disable)
            1 -> changeLightEffects(LightEffects.Type.Low)
            2 -> changeLightEffects(LightEffects.Type.Medium)
            3 -> changeLightEffects(LightEffects.Type.high)
        }
    }

    /**
     * Indices 0..4 map in order to Classic, Colorful, Realistic, Soft and Movie; any other index
     * is ignored.
     */
    private fun applyStyles(styleAt: Int) {
        when (styleAt) {
            0 -> changeStyle(Style.Type.Classic)
            1 -> changeStyle(Style.Type.Colorful)
            2 -> changeStyle(Style.Type.Realistic)
            3 -> changeStyle(Style.Type.Soft)
            4 -> changeStyle(Style.Type.Movie)
        }
    }

    /**
     * Only 0, 1 and 2 are recognised.
     */
    private fun applyAntiAliasingAt(antiAliasingAt: Int) {
        when (antiAliasingAt) {
            0 -> changeAntiAliasing(AntiAliasing.Type.Disable)
            1 -> changeAntiAliasing(AntiAliasing.Type._2X)
            2 -> changeAntiAliasing(AntiAliasing.Type._4X)
        }
    }

    /**
     * For example, fpsAt 2 selects _60FP, while 3 matches nothing and leaves the FPS keys
     * untouched.
     */
    private fun applyFpsAt(fpsAt: Int) {
        when (fpsAt) {
            0 -> changeFPS(FPS.Type._30FP)
            1 -> changeFPS(FPS.Type._40FP)
            2 -> changeFPS(FPS.Type._60FP)
        }
    }

    /**
     * Indices 0..6 follow the order of the stored graphics setting.
     */
    private fun applyGraphicsAt(graphics: Int) {
        when (graphics) {
            0 -> changeGraphics(Graphics.Type.So_Smooth)
            1 -> changeGraphics(Graphics.Type.Smooth_HD)
            2 -> changeGraphics(Graphics.Type.Smooth)
            3 -> changeGraphics(Graphics.Type.Balanced)
            4 -> changeGraphics(Graphics.Type.HD)
            5 -> changeGraphics(Graphics.Type.Smooth_HDR)
            6 -> changeGraphics(Graphics.Type.HDR)
        }
    }

    /**
     * Indices 0..5 run from the smallest to the largest resolution type.
     */
    private fun applyResolutionAt(resolution: Int) {
        when (resolution) {
            0 -> changeResolution(Resolution.Type._960x540)
            1 -> changeResolution(Resolution.Type._1280x720)
            2 -> changeResolution(Resolution.Type._1440_HD)
            3 -> changeResolution(Resolution.Type._1600x900)
            4 -> changeResolution(Resolution.Type._1920x1080)
            5 -> changeResolution(Resolution.Type._2560x1440)
        }

    }

    companion object {

        /**
         * Cache key shared by the writer in loadCpuConfig() and the reader in cacheData.
         */
        private const val KEY_CPU_CONFIG_CACHE = "KEY_CPU_CONFIG_CACHE"
        /**
         * Lives in the companion, so it is shared by every presenter instance and by any caller
         * outside this class.
         */
        var isLoad: Boolean = false

        /**
         * The returned instance is discarded; the view receives it through setPresenter in the
         * init block.
         */
        fun init(gfxView: GfxContract.View) {
            GfxPresenter(gfxView)
        }
    }

}
