package com.dorvarex.lanvivan.gamehelper.ffhelper.util

import android.os.Bundle
import io.reactivex.schedulers.Schedulers
import ads.impl.base.MethodInvoker

object HiidoUtil {

    /**
     * hiido上报事件为交叉准星
     */
    const val CROSSHAIR_SELECT_EVENT = "CrosshairSelect"

    /**
     * hiido上报事件为 资源地图
     */
    const val RES_MAP_SELECT_EVENT = "resMapSelect"

    /**
     * hiido上报的数据为 权限授权信息
     */
    const val PERMISSION_GRANT_EVENT = "permissionGrant"

    /**
     * 预览时显示
     */
    const val VALUE_REPORT_PREVIEW_SHOW = "reportPreviewShow"

    /**
     * 录制视频显示
     */
    const val VALUE_REPORT_VIDEO_SHOW = "reportVideoShow"

    /**
     * 关闭预览蒙层时上报
     */
    const val VALUE_REPORT_PREVIEW_CLOSE = "reportPreviewClose"

    const val VALUE_REPORT_PREVIEW_UNSAVE = "reportPreviewUnSave"

    /**
     * 点击保存按钮
     */
    const val VALUE_REPORT_VIDEO_SAVE = "reportVideoSave"

    /**
     * 点击分享按钮
     */
    const val VALUE_REPORT_VIDEO_SHARE = "reportVideoShare"

    const val VALUE_REPORT_HIGHLIGHT_VIDEO_TIP_SHOW = "reportHighlightVideoTipShow"

    const val VALUE_REPORT_VIDEO_PLAY = "reportVideoPlay"

    /**
     * 通过 invoke method 方式 在后台线程执行 hiido 上报
     */
    fun invokeReportMethod(event: String, data: ArrayList<String> = arrayListOf()) {
        // The Bundle asks for the "reportHiido" method, with the event and data under fixed keys.
        // The data defaults to an empty list.
        val bundle = Bundle().apply {
            putString("method", "reportHiido")
            putString("reportHiidoEvent", event)
            putStringArrayList("reportHiidoDataArray", data)
        }
        // The invoke runs on the io scheduler, so the caller never waits for the report.
        Schedulers.io().scheduleDirect {
            MethodInvoker.invoke(bundle)
        }
    }
}
