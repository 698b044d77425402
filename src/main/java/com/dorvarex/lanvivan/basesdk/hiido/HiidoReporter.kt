package com.dorvarex.lanvivan.basesdk.hiido

import ads.impl.base.HiidoStatisticsImpl
import tv.athena.auth.api.AuthModel

/**
 * The app's analytics events. Each goes to Hiido under its screen's event id and its action's
 * label, with its values under key1, key2, ... in the order given, for the signed-in user (0 when
 * none).
 */
object HiidoReporter {

    private const val EVENT_HOME = "20001"
    private const val EVENT_SENSITIVITY = "20002"
    private const val EVENT_FIVE_STAR = "20003"
    private const val EVENT_MOMENT = "20004"
    private const val EVENT_DRAW_PRIZE = "20005"
    private const val EVENT_SHARE = "20006"
    private const val EVENT_FEEDBACK = "20007"
    private const val EVENT_GAME = "20008"

    private fun report(eventId: String, label: String, vararg values: Any?) {
        val properties = LinkedHashMap<String, Any?>()
        values.forEachIndexed { index, value -> properties["key${index + 1}"] = value }
        send(eventId, label, properties)
    }

    private fun send(eventId: String, label: String, properties: Map<String, Any?>) {
        HiidoStatisticsImpl.sendEventStatistic(AuthModel.getUid(), eventId, label, properties)
    }

    // home
    fun clickFeedback(from: String) = report(EVENT_HOME, "0001", from)
    fun clickActivityBanner(from: String) = report(EVENT_HOME, "0002", from)
    fun reportEvent(properties: Map<String, String?>) = send(EVENT_HOME, "0003", properties)
    fun clickPopupConfirm(from: String) = report(EVENT_HOME, "0004", from)
    fun clickPopupCancel(from: String) = report(EVENT_HOME, "0005", from)
    fun reportMomentsEntryClick() = report(EVENT_HOME, "0006")
    fun reportAssistClick(name: String?) = report(EVENT_HOME, "0007", name)
    fun reportLaunchApp(features: String, sensitivityId: String, version: Any?) =
        report(EVENT_HOME, "0008", features, sensitivityId, version)
    fun reportActivityNotice(properties: Map<String, String?>) = send(EVENT_HOME, "0009", properties)

    // sensitivity presets
    fun reportEvent(label: String, value: Long, key1: String) = report(EVENT_SENSITIVITY, label, key1, value)
    fun reportMoreClick() = report(EVENT_SENSITIVITY, "0001")
    fun reportSensitivitySelected(id: String?) = report(EVENT_SENSITIVITY, "0002", id)

    // five-star rating popup
    fun savePopupCount(properties: Map<String, String>) = send(EVENT_FIVE_STAR, "0001", properties)
    fun saveFiveStarResult(result: String) = report(EVENT_FIVE_STAR, "0002", result)
    fun saveFiveStarFeedback(choice: String) = report(EVENT_FIVE_STAR, "0003", choice)
    fun saveClosePopup(properties: Map<String, String>) = send(EVENT_FIVE_STAR, "0004", properties)

    // moments
    fun reportMomentAction(action: Int, from: Int, mediaType: String) = report(EVENT_MOMENT, "0001", action, from, mediaType)
    fun reportPreviewMoment(mediaType: Int, from: Int) = report(EVENT_MOMENT, "0002", mediaType, from)
    fun reportShareMoment(mediaType: Int, from: Int, quality: Int, duration: Long) =
        report(EVENT_MOMENT, "0003", mediaType, from, quality, duration)
    fun reportPlayEvent(from: Int) = report(EVENT_MOMENT, "0004", from)
    fun reportFullScreen() = report(EVENT_MOMENT, "0005")

    // prize draw
    fun reportShow(activity: Int, auto: Int) = report(EVENT_DRAW_PRIZE, "0001", activity, auto)
    fun reportDrawClick(activity: Int, auto: Int) = report(EVENT_DRAW_PRIZE, "0002", activity, auto)
    fun reportReceiveClick(activity: Int) = report(EVENT_DRAW_PRIZE, "0003", activity)
    fun reportCloseClick(activity: Int, dialogType: Int) = report(EVENT_DRAW_PRIZE, "0004", activity, dialogType)

    object Events {
        fun reportDrawPrizeEntrance(from: Int) = report(EVENT_DRAW_PRIZE, "0005", from)
        fun reportWinnerList(from: Int) = report(EVENT_DRAW_PRIZE, "0006", from)
    }

    // share
    fun reportShareClick(app: Int, entrance: Int) = report(EVENT_SHARE, "0001", app, entrance)
    fun reportShareResult(app: Int, result: Int, errorCode: Any?, errorMessage: Any?, entrance: Int) =
        report(EVENT_SHARE, "0002", app, result, errorCode, errorMessage, entrance)

    // feedback
    fun reportFeedbackDetailTotal() = report(EVENT_FEEDBACK, "0001")

    // in-game overlay (the game's "reportHiido" calls): the game's event name is the label
    fun reportGameEvent(event: String?, values: List<String>?) =
        report(EVENT_GAME, event.orEmpty(), *values.orEmpty().toTypedArray())
}
