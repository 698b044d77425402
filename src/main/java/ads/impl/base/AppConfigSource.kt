package ads.impl.base

/** The environment values a build supplies to AppConfig: package type, app ids, hosts and SDK keys. */
interface AppConfigSource {
    fun packageType(): String
    fun appIdDev(): String
    fun appIdPrd(): String
    fun appIdTest(): String
    fun hostDev(): String
    fun hostPrd(): String
    fun hostTest(): String
    fun crashAppId(): String
    fun qqAppId(): String
    fun qqSecret(): String
    fun wechatAppId(): String
    fun wechatSecret(): String
    fun weiboAppId(): String
    fun weiboSecret(): String
}
