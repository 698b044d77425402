/*
 * Resolves which backend environment (dev, release or test) the app runs against and exposes the
 * matching host, app id and third-party keys. A caller must pass an AppConfigSource to initConfig
 * first. It is kept in the private config field, and every delegate method as well as appId and
 * evalHost read it, so calling them earlier fails on the uninitialised lateinit. initConfig caches
 * packageType, host, isRelease and envPrd in public fields. getConfig separately reads the app's
 * BuildConfig fields by reflection into a lazily filled map.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import tv.athena.util.AppRuntime
import java.util.concurrent.ConcurrentHashMap

/**
 * <p>
 * 配置适配类，负责一切关于配置相关内容的存取与封装
 *
 */
object AppConfig : AppConfigSource {

    //测试服/预发服
    const val TYPE_DEV = "0"

    //正式服
    const val TYPE_RELEASE = "1"

    //测试服/测试服
    const val TYPE_TEST = "2"

    /**
     * runtime包类型，用于标识当前打出的是正式包、测试包、还是研发包，
     * 0-研发测试包，1-正式包，2-普通测试包
     */
    @JvmField
    var packageType: String = TYPE_DEV

    /**
     * 是否为release包
     */
    @JvmField
    var isRelease: Boolean = true

    /**
     * 主机域名
     */
    @JvmField
    var host: String = ""

    /**
     * 生产环境
     */
    @JvmField
    var envPrd = true

    /**
     * 初始化业务配置，透传给内层，由内部实现类实现
     */
    fun initConfig(config: AppConfigSource) {
        // Stored first because packageType() may fall back to config. evalHost and evalRelease
        // then read the packageType field set on the next line, so the order of these assignments
        // matters.
        this.config = config
        packageType = packageType()
        host = evalHost()
        isRelease = evalRelease()
        envPrd = isEnvPrd()
    }

    /**
     * 是否是生产环境？
     */
    fun isEnvPrd(): Boolean {
        return !AppRuntime.isDebuggable
    }

    /**
     * 唯一标识
     */
    fun appId(): String {
        // Any value outside the three known types falls back to the dev id, so "7" yields
        // config.appIdDev().
        return when (packageType) {
            TYPE_DEV -> config.appIdDev()
            TYPE_RELEASE -> config.appIdPrd()
            TYPE_TEST -> config.appIdTest()
            else -> config.appIdDev()
        }
    }

    /**
     * 是否为release包，以packageType为准，0-dev、1-prd、2-test
     */
    fun evalRelease(): Boolean {
        return when (packageType) {
            // RELEASE gives true; DEV, TEST and any unrecognised value give false.
            TYPE_RELEASE -> true
            TYPE_DEV, TYPE_TEST -> false
            else -> false
        }
    }

    fun evalHost(): String {
        return when (packageType) {
            TYPE_DEV -> config.hostDev()
            TYPE_RELEASE -> config.hostPrd()
            TYPE_TEST -> config.hostTest()
            else -> config.hostDev()
        }
    }

    fun getConfig(key: String): Any? {
        return getConfigValue(key)
    }

    /**
     * 设置包类型
     * @param type String 0-dev，1-prd，2-test
     */
    fun setPackageType(type: String) {
        // In a non-debuggable build this does nothing, which matches packageType() ignoring any
        // stored value there.
        if (!AppRuntime.isDebuggable) {
            return
        }
        // Unknown input is stored as dev, so setPackageType("9") persists "0".
        val packageType = when (type) {
            TYPE_DEV, TYPE_RELEASE, TYPE_TEST -> type
            else -> TYPE_DEV
        }

        // This only persists the choice. The packageType, host and isRelease fields keep their
        // values until initConfig runs again and re-reads the choice through packageType().
        MultiProcessSharedPref.getInstance().putString("packageType", packageType).apply()
    }

    /**
     * 包类型，仅在debug包中可由手动设置的值覆盖
     */
    override fun packageType(): String {
        // Non-debuggable builds always use the configured value, ignoring any stored value.
        if (!AppRuntime.isDebuggable) {
            return config.packageType()
        }
        val type: String
        // In a debug build a stored key overrides config.packageType(), and a stored value that
        // reads back as null becomes dev.
        if (MultiProcessSharedPref.getInstance().contains("packageType")) {
            type = MultiProcessSharedPref.getInstance().getString("packageType", null) ?: TYPE_DEV
        } else {
            type = config.packageType()
        }
        return type
    }

    /**
     * 唯一标识
     */
    override fun appIdDev(): String {
        return config.appIdDev()
    }

    /**
     * 唯一标识
     */
    override fun appIdPrd(): String {
        return config.appIdPrd()
    }

    /**
     * 唯一标识
     */
    override fun appIdTest(): String {
        return config.appIdTest()
    }

    /**
     * 预发host
     */
    override fun hostDev(): String {
        return config.hostDev()
    }

    /**
     * 正式环host
     */
    override fun hostPrd(): String {
        return config.hostPrd()
    }

    /**
     * 测试环host
     */
    override fun hostTest(): String {
        return config.hostTest()
    }

    /**
     * 崩溃统计的appId
     */
    override fun crashAppId(): String {
        return config.crashAppId()
    }

    /**
     * QQ登录/分享的appId
     */
    override fun qqAppId(): String {
        return config.qqAppId()
    }

    /**
     * QQ登录/分享的AppSecret
     */
    override fun qqSecret(): String {
        return config.qqSecret()
    }

    /**
     * 微信登录/分享的appId
     */
    override fun wechatAppId(): String {
        return config.wechatAppId()
    }

    /**
     * 微信登录/分享的AppSecret
     */
    override fun wechatSecret(): String {
        return config.wechatSecret()
    }

    override fun weiboAppId(): String {
        return config.weiboAppId()
    }

    override fun weiboSecret(): String {
        return config.weiboSecret()
    }


    private lateinit var config: AppConfigSource
    private fun getConfigValue(key: String): Any? {
        // Loads on first use and again whenever the map is empty, so if BuildConfig could not be
        // read, every lookup retries the reflection.
        if (!::configsMap.isInitialized || configsMap.isEmpty()) {
            initBuildConfig()
        }
        return configsMap[key]
    }

    private lateinit var configsMap: ConcurrentHashMap<String, Any>
    private fun initBuildConfig() {
        try {
            //app's configs
            configsMap = ConcurrentHashMap()
            val clazz = Class.forName("${AppRuntime.packageName}.BuildConfig")
            for (field in clazz.declaredFields) {
                field.isAccessible = true
                val name = field.name
                // Field.get ignores its receiver argument for static fields, so passing the Class
                // object reads their values, each keyed by the field's name.
                val configValue = field[clazz]
                configsMap[name] = configValue
            }
        } catch (e: Throwable) {
            // Any failure, such as a missing class, is printed and swallowed. Entries already
            // copied stay in the map, and getConfig returns null for the rest.
            e.printStackTrace()
        }
    }
}
