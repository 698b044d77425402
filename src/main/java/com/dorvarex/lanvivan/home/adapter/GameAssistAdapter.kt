/*
 * Binds each game-assist entry to a row showing its icon, title, description, and either a toggle
 * switch or a go-to-settings arrow. convert wires the whole-row click to
 * onItemMainPartClickListener and hands the rest to commonConvert, which reports switch flips
 * through onCheckedListener. The switch is shown only when GameAssistUtil.isDefaultAssist accepts
 * the entry and its enable flag is set. Every other row shows the arrow, and the description
 * changes color when enable is false.
 */
package com.dorvarex.lanvivan.home.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.basesdk.commonadapter.CommonAdapter
import com.dorvarex.lanvivan.basesdk.commonadapter.CommonViewHolder
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.utils.loadImageFromUrl
import com.kyleduo.switchbutton.SwitchButton
import ads.impl.base.GameAssistUtil

/**
 * @Description 游戏辅助 布局适配器
 */
class GameAssistAdapter(val context: Context, datas: MutableList<GameAssistBean>) :
    CommonAdapter<GameAssistBean>(
        context, R.layout.item_game_assist, datas
    ) {

    var onCheckedListener: ((view: SwitchButton, data: GameAssistBean, position: Int, isChecked: Boolean) -> Unit)? =
        null

    var onScreenRecordClickListener: (() -> Unit)? = null

    var onItemMainPartClickListener: ((view: View?, holder: RecyclerView.ViewHolder?, position: Int) -> Unit)? =
        null

    override fun convert(holder: CommonViewHolder, data: GameAssistBean, position: Int) {
        commonConvert(holder, data, position)
        // position is captured at bind time, so the listener reports the index the row had when it
        // was last bound.
        holder.convertView.setOnClickListener {
            onItemMainPartClickListener?.invoke(it, holder, position)
        }
    }

    private fun commonConvert(holder: CommonViewHolder, data: GameAssistBean, position: Int) {
        val icon = data.icon
        loadImageFromUrl(
            context,
            icon,
            holder.getView(R.id.item_game_assist_iv),
            R.color.transparent
        )

        holder.setText(R.id.item_game_assist_tv_title, data.name)

        val descTv = holder.getView(R.id.item_game_assist_tv_desc) as TextView
        descTv.text = data.desc

        val sbView = holder.getView(R.id.item_game_assist_sb) as SwitchButton
        sbView.setOnCheckedChangeListener(null) //清掉之前其他列表项绑定的侦听器
        val goSetIv = holder.getView(R.id.fd_ff_go_to_set_iv) as ImageView

        if (GameAssistUtil.isDefaultAssist(data) && data.enable) {
            sbView.visibility = View.VISIBLE
            goSetIv.visibility = View.GONE
            // This runs while no listener is attached, so restoring the stored checked state never
            // reaches onCheckedListener; only the listener set below fires, on user flips.
            sbView.setCheckedImmediately(data.checked)
        } else {
            // INVISIBLE rather than GONE keeps the switch's space in the layout; its change
            // listener is still attached below.
            sbView.visibility = View.INVISIBLE
            goSetIv.visibility = View.VISIBLE
        }
        sbView.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedListener?.invoke(buttonView as SwitchButton, data, position, isChecked)
        }
        // The description color depends only on enable, independent of whether the switch or the
        // arrow is shown.
        if (data.enable) {
            descTv.setTextColor(Color.parseColor("#737373"))
        } else {
            descTv.setTextColor(Color.parseColor("#F25046"))
        }
    }

    companion object {
        private const val TAG = "GameAssistAdapter"
    }

}
