package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

/** Posted by FFDataTask when the match starts or ends. */
class GamingEvent(val isGaming: Boolean)

/** Posted by FFDataTask when the minimap's map changes. */
class MapTypeEvent(val mapType: Int)

/** Posted by FFDataTask when the minimap opens (1) or closes (0). */
class MinMapOpenEvent(val minMapOpenState: Int)

/** Posted by FFDataTask when the bombing circle's progress changes. */
class RunCircleProgressEvent(val runCircleProgress: Float)

/** Posted by FFDataTask when the distance to the safe zone changes. */
class SafeDistanceEvent(val safeDistance: Float)

/** Posted by FFDataTask when the player moves. */
class CoordinateEvent(val coordinate: Coordinate)
