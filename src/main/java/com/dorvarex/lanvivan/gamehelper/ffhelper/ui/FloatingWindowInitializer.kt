package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import ads.impl.base.R
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.HiidoUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.widget.IFloatingWindow

/** The draggable crosshair icon shown over the game. */
class FloatingWindowInitializer : IFloatingWindow() {

    override fun getExpandedIcon(resources: Resources): Drawable = resources.getDrawable(R.drawable.gamehelper_ic_crosshair)

    override fun getCollapsedIcon(resources: Resources): Drawable = resources.getDrawable(R.drawable.gamehelper_ic_crosshair_small)

    override fun onIconClick(view: View) {
        HiidoUtil.invokeReportMethod(HiidoUtil.CROSSHAIR_SELECT_EVENT)
    }
}
