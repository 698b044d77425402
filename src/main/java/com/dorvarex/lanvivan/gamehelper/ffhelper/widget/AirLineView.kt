/*
 * Draws one straight white line through two points given in game map coordinates, extended to the
 * view's edges. onPreDraw caches the view size once. drawLine scales the points into view space,
 * extends the line to the edges, stores the segment and invalidates so onDraw paints it.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.widget

import ads.impl.base.PluginResources
import ads.impl.base.R as R2
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import com.dorvarex.lanvivan.basesdk.utils.Logger

class AirLineView : View, ViewTreeObserver.OnPreDrawListener {
	/**
	 * Property initializers such as paint run before this body, so paint can be set up here.
	 */
	constructor(context: Context) : super(context) {
		viewTreeObserver.addOnPreDrawListener(this)
		paint.color = Color.WHITE
		paint.style = android.graphics.Paint.Style.FILL
		paint.strokeWidth = PluginResources.getResources2().getDimensionPixelSize(R2.dimen.fd_ff_air_line_width).toFloat()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		viewTreeObserver.addOnPreDrawListener(this)
		paint.color = Color.WHITE
		paint.style = android.graphics.Paint.Style.FILL
		paint.strokeWidth = PluginResources.getResources2().getDimensionPixelSize(R2.dimen.fd_ff_air_line_width).toFloat()
	}

	private var viewWidth = 0
	private var viewHeight = 0
	private var centerX = 0f
	private var centerY = 0f
	/**
	 * Holds x1, y1, x2, y2 of the single segment that onDraw passes to drawLines. It stays null
	 * until drawLine succeeds.
	 */
	private var viewCoordinateArray: FloatArray? = null
	/**
	 * Becomes true once a conversion succeeds, after which drawLine ignores later calls.
	 */
	private var drew = false
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

	companion object {
		private const val TAG = "AirLineView"
	}

	override fun onPreDraw(): Boolean {
		viewWidth = width
		viewHeight = height
		centerX = viewWidth / 2f
		centerY = viewHeight / 2f
		// Removing the listener makes this run once, so a later resize does not refresh the cached
		// size.
		viewTreeObserver.removeOnPreDrawListener(this)
		return true
	}

	override fun onDraw(canvas: android.graphics.Canvas) {
		super.onDraw(canvas)
		val coordinates = viewCoordinateArray
		if (coordinates != null)
			canvas.drawLines(coordinates, paint)
	}

	fun drawLine(mapType: Int, airCoordinateArray: Array<FloatArray>) {
		if (drew)
			return
		val screenCoordinateArray = convertCoordinate(mapType, airCoordinateArray)
		// For an unknown map type drew stays false, so a later call can still draw.
		if (screenCoordinateArray != null) {
			viewCoordinateArray = getTargetViewCoordinates(screenCoordinateArray)
			invalidate()
			drew = true
		}
	}

	// Maps game map coordinates to view coordinates; only map types 1001 and 3001 have known bounds
	private fun convertCoordinate(mapType: Int, sourceArray: Array<FloatArray>): Array<FloatArray>? {
		var eduMapEdgeX = 0f
		var eduMapEdgeY = 0f
		var eduMapLength = 0f
		var eduMapWith = 0f
		if (mapType == 1001 || mapType == 3001) {
			eduMapEdgeX = -796.7f
			eduMapEdgeY = -401f
			eduMapLength = 1768.7f
			eduMapWith = 1833.8f
		}
		// eduMapWith stays zero for any other map type.
		if (eduMapWith == 0f) {
			Logger.d(TAG, "The map type $mapType is not in range")
			return null
		}
		// Holds two points filled in the order of sourceArray. If this runs before onPreDraw,
		// viewWidth and viewHeight are 0 and every point becomes (0, 0).
		var result = Array(2, { FloatArray(2) })
		var i = 0
		sourceArray.forEach {
			// Example: it[0] = -401 maps to 0, and it[0] = 1432.8 maps to viewWidth.
			result[i][0] = (it[0] - eduMapEdgeY) / eduMapWith * viewWidth
			// The y axis is flipped: it[1] = -796.7 maps to viewHeight, and it[1] = 972 maps to 0.
			result[i][1] = (eduMapLength - (it[1] - eduMapEdgeX)) / eduMapLength * viewHeight
			i++
		}
		return result
	}

	// Extends the line through the two points to where it crosses the view's edges
	private fun getTargetViewCoordinates(screenCoordinateArray: Array<FloatArray>): FloatArray? {
		Logger.d(TAG, "-----##############")
		Logger.d(TAG, "(" + screenCoordinateArray[0][0] + ", " + screenCoordinateArray[0][1])
		Logger.d(TAG, "(" + screenCoordinateArray[1][0] + ", " + screenCoordinateArray[1][1])
		Logger.d(TAG, "##############------")
		var y = screenCoordinateArray[1][1] - screenCoordinateArray[0][1]
		var x = screenCoordinateArray[1][0] - screenCoordinateArray[0][0]
		// Equal x values make a vertical line, which has no slope, so the segment spans the full
		// height.
		if (x == 0f)
			return floatArrayOf(screenCoordinateArray[0][0], 0f, screenCoordinateArray[0][0], viewHeight.toFloat())
		if (y == 0f)
			return floatArrayOf(0f, screenCoordinateArray[0][1], viewWidth.toFloat(), screenCoordinateArray[0][1])
		var arrayList = ArrayList<Float>()
		// The line is y = k*x + b through both points. Its edge crossings are tried in the order
		// left, right, top, bottom.
		val k = y / x
		val b = screenCoordinateArray[1][1] - k * screenCoordinateArray[1][0]
		var yCoordinate = getXCoordinate(0f, k, b)
		if (yCoordinate in 0f..viewHeight.toFloat()) {
			Logger.d(TAG, "(0, " + yCoordinate + ")")
			arrayList.add(0f)
			arrayList.add(yCoordinate)
		}
		yCoordinate = getXCoordinate(viewWidth.toFloat(), k, b)
		if (yCoordinate in 0f..viewHeight.toFloat()) {
			arrayList.add(viewWidth.toFloat())
			arrayList.add(yCoordinate)
			Logger.d(TAG, "(" + viewWidth.toFloat() + ", " + yCoordinate + ")")
			// Returns as soon as two crossings are found. Example: in a 1000 by 2000 view, the
			// points (100, 100) and (200, 300) give k = 2 and b = -100. The line misses the left
			// edge, hits the right edge at (1000, 1900) and hits the top at (50, 0).
			if (arrayList.size == 4)
				return arrayList.toFloatArray()
		}
		var xCoordinate = getYCoordinate(0f, k, b)
		if (xCoordinate in 0f..viewWidth.toFloat()) {
			arrayList.add(xCoordinate)
			arrayList.add(0f)
			Logger.d(TAG, "(" + xCoordinate + ", " + 0 + ")")
			if (arrayList.size == 4)
				return arrayList.toFloatArray()
		}
		xCoordinate = getYCoordinate(viewHeight.toFloat(), k, b)
		if (xCoordinate in 0f..viewWidth.toFloat()) {
			arrayList.add(xCoordinate)
			arrayList.add(viewHeight.toFloat())
			Logger.d(TAG, "(" + xCoordinate + ", " + viewHeight.toFloat() + ")")
			if (arrayList.size == 4)
				return arrayList.toFloatArray()
		}
		// Fewer than two in-range crossings means the line misses the view, so nothing is drawn.
		return null
	}

	private fun getXCoordinate(y: Float, k: Float, b: Float): Float {
		return k*y + b
	}

	/**
	 * k is nonzero here because horizontal lines return earlier.
	 */
	private fun getYCoordinate(x: Float, k: Float, b: Float): Float {
		return (x - b)/k
	}
}
