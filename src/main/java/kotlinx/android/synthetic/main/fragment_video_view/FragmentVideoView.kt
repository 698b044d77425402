// The views of layout fragment_video_view that VideoViewFragment reads through the synthetic
// import (the Kotlin Android Extensions plugin no longer runs).
package kotlinx.android.synthetic.main.fragment_video_view

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.ff.R

val Fragment.fragment_video_view_vp: ViewPager get() = view!!.findViewById(R.id.fragment_video_view_vp)
val Fragment.fragment_video_view_top_header: View get() = view!!.findViewById(R.id.fragment_video_view_top_header)
val Fragment.fragment_video_view_bottom_operate: View get() = view!!.findViewById(R.id.fragment_video_view_bottom_operate)
val Fragment.fragment_video_view_tv_share: TextView get() = view!!.findViewById(R.id.fragment_video_view_tv_share)
val Fragment.fragment_video_view_tv_delete: TextView get() = view!!.findViewById(R.id.fragment_video_view_tv_delete)
val Fragment.fragment_video_view_top_black_bg: View get() = view!!.findViewById(R.id.fragment_video_view_top_black_bg)
val Fragment.top_header_bg: View get() = view!!.findViewById(R.id.top_header_bg)
val Fragment.titleName: TextView get() = view!!.findViewById(R.id.titleName)
val Fragment.backBtn: ImageView get() = view!!.findViewById(R.id.backBtn)
