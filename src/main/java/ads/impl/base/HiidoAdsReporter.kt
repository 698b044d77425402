/*
 * Sends ad action statistics through HiidoStatisticsImpl with a fixed uid of 0.
 */
package ads.impl.base

object HiidoAdsReporter {
    private const val uid = 0L
    /**
     * 应用内统计，eventId 为空时不上报。
     */
    private fun reportEvent(eventId: String?, label: String? = null, properties: Map<String, Any?>? = null) {
        if (eventId.isNullOrEmpty()) return
        HiidoStatisticsImpl.sendEventStatistic(uid, eventId, label, properties)
    }

    fun reportAdsAction(adsId: String, action: Int, adPlatType: String) {
        // The action, ad id and platform type go out as key1, key2 and key3 under a fixed event id
        // and label.
        reportEvent("11002", "0001", mapOf("key1" to action, "key2" to adsId, "key3" to adPlatType))
    }
}
