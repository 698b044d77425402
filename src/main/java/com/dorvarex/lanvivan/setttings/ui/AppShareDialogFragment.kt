package com.dorvarex.lanvivan.setttings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.setttings.respository.ShareListRespository

/**
 * Shares the app's link: the apps of ShareListRespository.getShareList, then copy link.
 */
class AppShareDialogFragment : BaseShareDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fd_ff_share_dialog_layout, container, false)
        val list = view.findViewById<ViewGroup>(R.id.share_list)
        ShareListRespository.getShareList(requireContext()).forEachIndexed { position, item ->
            val itemView = inflater.inflate(R.layout.fd_ff_share_item, list, false)
            itemView.findViewById<ImageView>(R.id.share_item_icon).setImageResource(item.iconId)
            itemView.findViewById<TextView>(R.id.share_item_name).text = item.appName
            itemView.setOnClickListener { onItemClickCheckedInstall(item, position) }
            list.addView(itemView)
        }
        view.findViewById<View>(R.id.share_cancel).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    companion object {
        const val TAG = "AppShareDialogFragment"
    }
}
