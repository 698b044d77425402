/*
 * Overlay fragment that records two in-flight positions from coordinate events and, once both are
 * set, draws a line through them on its map view. It also shows or hides itself as the minimap
 * opens or closes. Each CoordinateEvent goes to recordAirCoordinate until the second point is
 * filled, and after that to drawAriLine with the stored pair. onCreate reads mapType before any
 * handler runs. Handlers are registered in onViewCreated because they touch the view.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ads.impl.base.FF_REAL_MAP_INVALID_COORDINATE
import ads.impl.base.R as R2
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.Coordinate
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.CoordinateEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MinMapOpenEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask
import ads.impl.base.BaseVirtualFragment
import kotlinx.android.synthetic.main.fragment_fd_ff_air_line_layout.*

class AirLineFragment : BaseVirtualFragment()  {
    companion object {
        fun newInstance(): AirLineFragment {
            return AirLineFragment()
        }
        const val TAG = "AirLineFragment"
    }

    // Replaced in onCreate by the task's map type; a line is drawn only for 1001.
    private var mapType: Int = 1001

    // Two (x, z) points. FF_REAL_MAP_INVALID_COORDINATE marks an unset slot and is compared by
    // exact equality, so resets must use the same value.
    private var airCoordinateArray: Array<FloatArray> = arrayOf(floatArrayOf(FF_REAL_MAP_INVALID_COORDINATE, FF_REAL_MAP_INVALID_COORDINATE), floatArrayOf(FF_REAL_MAP_INVALID_COORDINATE, FF_REAL_MAP_INVALID_COORDINATE))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once; later changes in the task are not seen by this fragment.
        mapType =  FFDataTask.getInstance(context).mapType
    }

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // `use` closes the layout parser after inflating; a null inflater yields a null view.
        return getResources2().getLayout(R2.layout.fragment_fd_ff_air_line_layout).use {
            inflater?.inflate(it, container, false)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerObserve()
    }


    private fun registerObserve(){
        RxBus.getDefault().registerRxEvent(CoordinateEvent::class.java){
            Logger.d(TAG, "coordinate = ${it.coordinate}")
            // Both slots of the second point are set together, so checking its z is enough. The
            // event that fills it does not draw. Every later event redraws the same stored pair
            // and records nothing new.
            if (airCoordinateArray[1][1] == FF_REAL_MAP_INVALID_COORDINATE) {
                recordAirCoordinate(it.coordinate)
            } else {
                drawAriLine(airCoordinateArray)
            }
        }
        RxBus.getDefault().registerRxEvent(MinMapOpenEvent::class.java){
            Logger.d(TAG, "minMapOpenState : ${it.minMapOpenState}")
            // Only state 1 shows the fragment; any other value hides it. State-loss commits are
            // allowed because events can arrive after state is saved.
            if(it.minMapOpenState == 1){
                fd_ff_air_line_view.visibility = View.VISIBLE
                fragmentManager.beginTransaction() .show(this).commitAllowingStateLoss()
            }else{
                fragmentManager.beginTransaction() .hide(this).commitAllowingStateLoss()
            }
        }
    }

    // Rejects points outside fixed bounds. For example, (500, 350, 0) is kept, while userY 299 or
    // userX 1500 returns early. Accepted points fill slot 0, then slot 1. Once both are set, calls
    // change nothing.
    private fun recordAirCoordinate(coordinate: Coordinate) {
        //先过滤掉异常数据
        if (coordinate.userX < -401.0f || coordinate.userX > 1432.0f)
            return
        if (coordinate.userZ < -796.0f || coordinate.userZ > 972.0f)
            return
        if (coordinate.userY < 300.0f)
            return
        if (airCoordinateArray[0][0] == FF_REAL_MAP_INVALID_COORDINATE) {
            //记录第一个真实坐标
            airCoordinateArray[0][0] = coordinate.userX
            airCoordinateArray[0][1] = coordinate.userZ
            Logger.d(TAG, "The first real coordinate is (${coordinate.userX},${coordinate.userZ})")
        }else if(airCoordinateArray[1][0] == FF_REAL_MAP_INVALID_COORDINATE){
            airCoordinateArray[1][0] = coordinate.userX
            airCoordinateArray[1][1] = coordinate.userZ
            Logger.d(TAG, "The second real coordinate is (${coordinate.userX},${coordinate.userZ})")
        }
    }

    private fun drawAriLine( airCoordinateArray: Array<FloatArray>){
        // Other map types keep their points but draw nothing.
        if(mapType == 1001) {
            fd_ff_air_line_view.drawLine(mapType, airCoordinateArray)
        }
    }

    // Restores all four values to the marker, so the next two accepted coordinates refill both
    // slots.
    private fun resetCoordinate() {
        airCoordinateArray[0][0] = FF_REAL_MAP_INVALID_COORDINATE
        airCoordinateArray[0][1] = FF_REAL_MAP_INVALID_COORDINATE
        airCoordinateArray[1][0] = FF_REAL_MAP_INVALID_COORDINATE
        airCoordinateArray[1][1] = FF_REAL_MAP_INVALID_COORDINATE
    }
}
