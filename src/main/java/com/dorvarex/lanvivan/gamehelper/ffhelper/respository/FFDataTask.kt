/*
 * Polls a native plugin every 100 ms for a JSON snapshot of game state and parses it with Gson
 * into FFNativeData. Each field is compared with the last value kept here, and only changed fields
 * are posted as their own event on the default RxBus. The full snapshot is posted on every
 * successful parse. A single process-wide instance is built lazily through getInstance, so the
 * cached fields and the polling are shared by all callers.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.respository

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import ads.impl.base.BaseIntervalTask
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.Coordinate
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.CoordinateEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.FFNativeData
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.GamingEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MapTypeEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MinMapOpenEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.RunCircleProgressEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.SafeDistanceEvent
import com.google.gson.Gson
import com.lody.virtual.client.NativeEngine

class FFDataTask private constructor(context: Context) : BaseIntervalTask(context, INTERVAL_PEEK_NATIVE_DATA, TAG) {

    companion object {
        private const val TAG = "FFDataTask"
        /**
         * Passed to BaseIntervalTask as the poll interval.
         */
        private const val INTERVAL_PEEK_NATIVE_DATA = 100L

        private const val NATIVE_DEFAULT_VALUE = -1

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: FFDataTask? = null

        /**
         * The volatile field plus the second null check inside the lock ensure only one instance
         * is built when several threads call this at once; the context from the first call is the
         * one kept.
         */
        fun getInstance(context: Context): FFDataTask {
            if (INSTANCE == null) {
                synchronized(FFDataTask::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = FFDataTask(context)
                    }
                }
            }

            return INSTANCE!!
        }
    }

    private val gson = Gson()
    private val rxBus = RxBus.getDefault()

    //小地图类型
    var mapType: Int = 1001
    //小地图是否打开
    private var minMapOpenState = 0
    //轰炸进度
    private var runCircleProgress = -1f
    //安全圈距离
    var safeDistance = -1f
    //玩家坐标
    private var coordinate: Coordinate? = null

    var isGaming = false

    /**
     * Runs on each tick of the base task; if fromJson returns null, nothing is posted for that
     * tick.
     */
    override fun onJobStarted() {

        Log.e("FFDataTask", "nativeData")

        val nativeDataStr = NativeEngine.nativeInvokePluginMethod("{\"method\":\"getNativeData\"}")

        gson.fromJson(nativeDataStr, FFNativeData::class.java)?.let { nativeData ->
            //是否已经在对局
            hasCoordinate(nativeData).let { temp ->
                if (isGaming != temp) {
                    isGaming = temp
                    rxBus.post(GamingEvent(isGaming))
                }
            }

            //小地图类型改变
            if (mapType != nativeData.mapType) {
                mapType = nativeData.mapType
                rxBus.post(MapTypeEvent(mapType))
            }

            //小地图是否打开
            if (minMapOpenState != nativeData.minMapOpenState) {
                minMapOpenState = nativeData.minMapOpenState
                rxBus.post(MinMapOpenEvent(minMapOpenState))
            }

            //轰炸进度
            if (runCircleProgress != nativeData.runCircleProgress) {
                runCircleProgress = nativeData.runCircleProgress
                rxBus.post(RunCircleProgressEvent(runCircleProgress))
            }

            //安全圈距离
            if (safeDistance != nativeData.safeDistance) {
                safeDistance = nativeData.safeDistance
                rxBus.post(SafeDistanceEvent(safeDistance))
            }

            //玩家位置
            if (coordinate == null || nativeData.coordinate != coordinate) {
                coordinate = nativeData.coordinate
                coordinate?.let {
                    rxBus.post(CoordinateEvent(it))
                }
            }


            // Posted on every tick whether or not anything changed, so FFNativeData subscribers
            // see every poll.
            rxBus.post(nativeData)

        }

    }

    /**
     * A match counts as active when any axis is non-zero, for example (0, 0, 0) gives false and
     * (0, 0, 5.2) gives true.
     */
    private fun hasCoordinate(data: FFNativeData): Boolean {
        return data.coordinate.userX != 0f || data.coordinate.userY != 0f || data.coordinate.userZ != 0f
    }

}
