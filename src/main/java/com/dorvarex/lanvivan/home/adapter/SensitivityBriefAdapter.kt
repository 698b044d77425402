/*
 * Binds sensitivity presets to rows with an avatar, name, heat count and a selection mask and
 * mark, and animates selection moving from one row to another. convert highlights the row whose id
 * equals mSelectedId, or the first row when mSelectedId holds the "NONE_SLECTED_ID" literal. It
 * records that row's holder and position in mPreSelectedHolder and mPreSelectedPosition. A row
 * click hands holder, bean and position to onItemClickListener. doSelectedAnimation takes a
 * previous and a new holder and cross-fades mask, mark and name alpha from the old row to the new
 * one.
 */
package com.dorvarex.lanvivan.home.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.basesdk.commonadapter.CommonAdapter
import com.dorvarex.lanvivan.basesdk.commonadapter.CommonViewHolder
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.home.viewmodel.SensitivityViewModel
import com.dorvarex.lanvivan.utils.AnimatorHelper
import com.dorvarex.lanvivan.utils.AnimatorCallback
import com.dorvarex.lanvivan.utils.loadImageFromUrl

class SensitivityBriefAdapter(
    val context: Context,
    datas: MutableList<SensitivityBean>,
    selectedId: String
) : CommonAdapter<SensitivityBean>(context, R.layout.item_sensitivity_brief, datas) {


    var onItemClickListener: ((holder: CommonViewHolder, bean: SensitivityBean, position: Int) -> Unit)? =
        null

    private var scaleAnimation: ScaleAnimation? = null

    /**
     * Compared against each bound bean's id in convert; changing it affects rows only when they
     * are bound again.
     */
    var mSelectedId = selectedId

    /**
     * Stays -1 until a selected row is bound, and keeps its last value when later bindings select
     * nothing.
     */
    var mPreSelectedPosition: Int = -1

    var mPreSelectedHolder: CommonViewHolder? = null

    override fun convert(holder: CommonViewHolder, data: SensitivityBean, position: Int) {

        //红心
        val heartView = holder.getView<View>(R.id.sensitivity_brief_group_heart)

        //头像
        if (SensitivityViewModel.isDefaultSensitivity(data)) { // 默认灵敏度
            // Default presets get the bundled icon and no heart; INVISIBLE keeps the heart group's
            // space in the layout.
            holder.setImageResource(
                R.id.sensitivity_brief_iv_avatar,
                R.drawable.sensitivity_default_icon
            )
            heartView.visibility = View.INVISIBLE
        } else {
            loadImageFromUrl(
                context,
                data.avatar,
                holder.getView(R.id.sensitivity_brief_iv_avatar),
                R.drawable.avatar_deault
            )
            heartView.visibility = View.VISIBLE
            holder.setText(R.id.sensitivity_brief_tv_heart, data.heat)
        }

        holder.setText(R.id.sensitivity_brief_tv_user_name, data.name)

        //处理选择高亮效果
        val selectedMask = holder.getView(R.id.sensitivity_brief_iv_mask) as ImageView
        val selectedMark = holder.getView(R.id.sensitivity_brief_iv_mark) as ImageView

        if (data.id == mSelectedId || (mSelectedId == "NONE_SLECTED_ID" && position == 0)) {
            selectedMask.visibility = View.VISIBLE
            selectedMark.visibility = View.VISIBLE
            // Alpha is reset to 1 because a holder faded out by doSelectedAnimation keeps alpha
            // near 0 and only has its visibility set to GONE.
            selectedMask.alpha = 1f
            selectedMark.alpha = 1f
            mPreSelectedPosition = position
            mPreSelectedHolder = holder
            holder.setAlpha(R.id.sensitivity_brief_tv_user_name, 1f)
        } else {
            selectedMask.visibility = View.GONE
            selectedMark.visibility = View.GONE
            // Unselected names sit at half alpha, the same value doSelectedAnimation fades the
            // previous name to.
            holder.setAlpha(R.id.sensitivity_brief_tv_user_name, 0.5f)
        }

        // The holder is passed along so the receiver can animate this exact row.
        holder.getView<View>(R.id.sensitivity_brief_cl_root).setOnClickListener {
            onItemClickListener?.invoke(holder, data, position)
        }
    }

    /**
     * preHolder may be null, as when nothing was selected before; every previous-row view is then
     * null and its updates are skipped through safe calls.
     */
    fun doSelectedAnimation(preHolder: CommonViewHolder?, holder: CommonViewHolder) {
        val preMask = preHolder?.getView(R.id.sensitivity_brief_iv_mask) as ImageView?
        val preMark = preHolder?.getView(R.id.sensitivity_brief_iv_mark) as ImageView?
        val preName = preHolder?.getView(R.id.sensitivity_brief_tv_user_name) as TextView?
        val selectedMask = holder.getView(R.id.sensitivity_brief_iv_mask) as ImageView
        val selectedMark = holder.getView(R.id.sensitivity_brief_iv_mark) as ImageView
        val selectedName = holder.getView(R.id.sensitivity_brief_tv_user_name) as TextView
        //渐渐显示
        AnimatorHelper.startAnimator(
            0,
            300,
            FastOutSlowInInterpolator(),
            object : AnimatorCallback() {
                // The previous highlight is hidden only after the fade, keeping the alpha the last
                // update gave it until then.
                override fun onAnimationEnd(animation: ValueAnimator) {
                    //上次的选中view消失
                    preMask?.visibility = View.GONE
                    preMark?.visibility = View.GONE
                }

                // Alpha is zeroed before the views become visible, so they fade in rather than
                // showing at full opacity for a frame.
                override fun onAnimationStart(animation: ValueAnimator) {
                    // 选中view可见
                    selectedMask.alpha = 0f
                    selectedMask.visibility = View.VISIBLE
                    selectedMark.alpha = 0f
                    selectedMark.visibility = View.VISIBLE
                }

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // The formulas treat ratio as running from 0 to 1. At 0.5, both names are at
                    // 0.75 alpha and both masks and marks are at 0.5, so the old row fades as the
                    // new one appears.
                    val ratio = animation.animatedValue as Float
                    //上次的选中view消失, 同时selected出现, name的透明度随之改变
                    preName?.let {
                        it.alpha = 1f - ratio * 0.5f//1f ~ 0.5f
                    }
                    selectedName?.let {
                        val curAlpha = ratio * 0.5f
                        it.alpha = 0.5f + curAlpha //0.5f ~ 1f
                    }

                    preMask?.alpha = 1f - ratio
                    selectedMask.alpha = ratio

                    preMark?.alpha = 1f - ratio
                    selectedMark.alpha = ratio
                }
            })

    }

}
