/*
 * Prompt offering to generate a highlight video: it reports the show through HiidoUtil, fills its
 * three texts and waits for a choice. Yes adds a VideoPreviewFragment over android.R.id.content.
 * Yes and the 15-second timeout both finish by clicking tv_no, which removes this fragment.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ads.impl.base.BaseVirtualFragment
import ads.impl.base.R
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.HiidoUtil
import kotlinx.android.synthetic.main.fragment_game_highlight_tip.*

class GameHighlightTipFragment : BaseVirtualFragment() {
    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = getResources2().getLayout(R.layout.fragment_game_highlight_tip).use {
        inflater?.inflate(it, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HiidoUtil.invokeReportMethod("reportHighlightVideoTipShow")
        tv_generate_tip.text =
            getResources2().getString(R.string.highlights_generate_tip)
        tv_no.text =
            getResources2().getString(R.string.highlights_generate_no)
        tv_yes.text =
            getResources2().getString(R.string.highlights_generate_yes)

        // Dismiss the tip automatically after 15 seconds
        view?.postDelayed(object: Runnable {
            override fun run() {
                tv_no?.performClick()
            }
        }, 15L * 1000)
        tv_no.setOnClickListener {
            fragmentManager.beginTransaction().remove(this@GameHighlightTipFragment).commitAllowingStateLoss()
        }
        tv_yes.setOnClickListener {
            val fragment = VideoPreviewFragment()
            // Hands this fragment's arguments on, so the preview starts from what the tip was
            // created with.
            fragment.arguments = this@GameHighlightTipFragment.arguments
            fragmentManager.beginTransaction().add(android.R.id.content, fragment,
                "VideoPreviewFragment").commitAllowingStateLoss()
            // Reuses the no handler so the tip removes itself once the preview has been added.
            tv_no?.performClick()

        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "GameHighlightTipFragment"
    }
}
