package com.dorvarex.lanvivan.view

import android.content.Context
import android.util.AttributeSet

/** The home's tab strip: the design library's TabLayout. */
class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.support.design.widget.TabLayout(context, attrs)
