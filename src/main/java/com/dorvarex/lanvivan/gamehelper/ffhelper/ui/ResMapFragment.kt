/*
 * Shows a list of map-view options with an image below it for the chosen option, and the image set
 * depends on the stored map type. onCreate reads the map type and decides from a cached JSON set
 * whether the pro map views stay visible. onViewCreated builds the list; its `names` getter
 * restores the last chosen index from shared preferences, marks that row and loads its image.
 * Clicking a row clears every selection, marks that row, reports and saves the choice, and reloads
 * the image. All layouts, strings, colors and drawables come from getResources2() rather than the
 * fragment's own resources.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.utils.ToastUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.MapImageLoader
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.HiidoUtil
import ads.impl.base.BaseVirtualFragment
import ads.impl.base.FF_URL_MAP_IMAGE_RES1
import ads.impl.base.FF_URL_MAP_IMAGE_RES2
import ads.impl.base.FF_URL_MAP_IMAGE_LANDING1
import ads.impl.base.FF_URL_MAP_IMAGE_LANDING2
import ads.impl.base.FF_URL_MAP_IMAGE_WAR1
import ads.impl.base.FF_URL_MAP_IMAGE_WAR2
import common.R
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_res_map.*

class ResMapFragment : BaseVirtualFragment() {

    companion object {
        const val TAG = "ResMapFragment"
        fun newInstance(): ResMapFragment {
            return ResMapFragment()
        }
    }

    private var mRecyclerView: RecyclerView? = null
    private var mMapView:ImageView? = null
    // Index of the chosen row. It is restored from preferences (default 1) and sent as the
    // previous value in each click report.
    private var currentSelected = 0
    // Starts at 1001 and is overwritten in onCreate. Only 1001 and 3001 have image sets in
    // changeMap.
    private var mapType = 1001
    // Stays true when the cache is empty or cannot be parsed. It becomes false only when the
    // parsed set lacks "tool_mappro".
    private var mapProFeatureOpen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is read in onCreate, before the view exists, because initView reaches changeMap
        // through `names` and changeMap needs the type.
        mapType = FFDataTask.getInstance(context).mapType
        initFeatureState()
    }

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // `use` closes the layout parser once inflation is done. A null inflater makes this return
        // null.
        return getResources2().getLayout(R.layout.fragment_res_map).use { inflater?.inflate(it, container, false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // imageView, recyclerView and the text views are synthetic references from the
        // fragment_res_map layout.
        imageView.setImageDrawable(getResources2().getDrawable(R.drawable.gamehelper_ic_resmap_title))
        recyclerView.setBackgroundColor(getResources2().getColor(R.color.fd_ff_color_res_map_recycler_view_bg))
        textView.text = getResources2().getText(R.string.ff_res_map_trends)
        textView2.text = getResources2().getText(R.string.ff_res_map_decreased)
        textView3.text = getResources2().getText(R.string.ff_res_map_increased)
        imageView2.setImageDrawable(getResources2().getDrawable(R.drawable.gamehelper_ic_midium))
        imageView3.setImageDrawable(getResources2().getDrawable(R.drawable.gamehelper_ic_midium_red))
    }

    private fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mMapView = view.findViewById(R.id.iv_map)
        // Building the adapter reads `names`, which calls changeMap. So mMapView must be assigned
        // on the line above, or the first image load would target null.
        mRecyclerView?.adapter = ListNameAdapter(names)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        // Only the views are hidden. The adapter is already set, so the initial selection, image
        // load and report have still happened.
        if (!mapProFeatureOpen) {
            mRecyclerView?.visibility = View.GONE
            mMapView?.visibility = View.GONE
            fd_ff_map_pro_introduce_view_group.visibility = View.GONE
        }
    }

    // This getter is recomputed on every read. Each read rebuilds the list, rereads preferences,
    // reloads the map and sends a report, and here it is read once in initView.
    private val names: List<ListNameData>
        get() {
            val nameDatas = ArrayList<ListNameData>()

            getResources2().getStringArray(R.array.resmap_item).forEach {
                nameDatas.add(ListNameData().apply {
                    name = it
                })
            }

            // With nothing stored, row 1 is marked and changeMap(1) loads the first image of the
            // current set, for example RES1 when mapType is 1001.
            currentSelected = context!!.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE).getInt("FF_RES_MAP_LAST_SELECT", 1)
            nameDatas[currentSelected].selected = true
            changeMap(currentSelected)
            // The previous-value slot is empty here, while clicks send the old index in that slot.
            HiidoUtil.invokeReportMethod("resMapSelect", arrayListOf("",currentSelected.toString()))
            return nameDatas
        }

    private fun changeMap(index: Int) {
        // Index 0 hides the image and 1 to 3 each load one image. A higher index leaves the view
        // visible without loading a new image.
        if (index == 0) {
            mMapView?.visibility = View.GONE
        } else {
            mMapView?.visibility = View.VISIBLE
            // Each known map type has its own image set; other types show nothing
            if (mapType == 3001) {
                when (index) {
                    1 -> MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_RES2, mapType, mMapView) { toastImageError() }
                    2 -> MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_LANDING2, mapType, mMapView) { toastImageError() }
                    3 -> MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_WAR2, mapType, mMapView) { toastImageError() }
                }
            } else if (mapType == 1001) {
                when (index) {
                    1 -> MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_RES1, mapType, mMapView) { toastImageError() }
                    2 -> MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_LANDING1, mapType, mMapView) { toastImageError() }
                    3 -> MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_WAR1, mapType, mMapView) { toastImageError() }
                }
            }
        }
    }

    // The failure callback is posted to the main thread so the toast is shown from there,
    // whichever thread reports the error.
    private fun toastImageError() {
        AndroidSchedulers.mainThread().scheduleDirect(Runnable {
            ToastUtil.show(R.string.ff_res_map_image_error)
        })
    }

    private fun initFeatureState() {
        // The cache holds a JSON array of ids. An empty string skips parsing, so the feature stays
        // open.
        val cacheStr = MultiProcessSharedPref.getInstance().getString("GAME_ASSIST_CHECKED_ID_KEY", "")
        Logger.i(TAG, "fetchCheckedDataFromCache cacheStr = $cacheStr")
        if (!TextUtils.isEmpty(cacheStr)) {
            val type = object : TypeToken<HashSet<String?>?>() {}.type
            try {
                mapProFeatureOpen = Gson().fromJson<HashSet<String>>(cacheStr, type).contains("tool_mappro")
            } catch (ex: Exception) {
                // On any parse error mapProFeatureOpen keeps its previous value, which is true by
                // default.
                Logger.d("FFFragment", "fetchEnterTimeDataFromCache resultJson to gson error, cacheStr = $cacheStr")
                ex.printStackTrace()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Mutable row model. `selected` drives the icon, the text's selected state and the row
    // background.
    private inner class ListNameData {
        internal var name: String? = null
        internal var selected = false
    }

    private inner class ListNameAdapter(private val nameDatas: List<ListNameData>) : RecyclerView.Adapter<ListNameAdapter.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            getResources2().getLayout(R.layout.item_map_types).use { parser ->
                val view = LayoutInflater.from(context).inflate(parser, viewGroup, false)
                return ViewHolder(view)
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            val data = nameDatas[i]
            // INVISIBLE keeps the icon's space, so names stay aligned whether or not a row is
            // selected.
            viewHolder.icon.visibility = if (data.selected) View.VISIBLE else View.INVISIBLE
            viewHolder.icon.setImageDrawable(getResources2().getDrawable(R.drawable.gamehelper_ic_selected))
            viewHolder.name.text = data.name
            viewHolder.name.isSelected = data.selected
            viewHolder.name.setTextColor(getResources2().getColor(R.color.fd_ff_color_white))
            viewHolder.itemView.isSelected = data.selected

            val selectedBg = getResources2().getColor(R.color.fd_ff_color_res_map_recycler_view_item_selected_bg)
            val normalBg = getResources2().getColor(R.color.fd_ff_color_res_map_recycler_view_bg)

            // itemView.isSelected was just set from data.selected, so this picks the background by
            // the row's model state.
            if (viewHolder.itemView.isSelected) {
                viewHolder.itemView.setBackgroundColor(selectedBg)
            } else {
                viewHolder.itemView.setBackgroundColor(normalBg)
            }

            viewHolder.itemView.setOnClickListener {
                // Clearing every flag before marking the clicked row keeps exactly one row
                // selected.
                for (pi in nameDatas) {
                    pi.selected = false
                }
                // The position is read from the clicked view at click time rather than captured
                // from `i` at bind time.
                val last = mRecyclerView!!.getChildAdapterPosition(it)
                // The report goes out before currentSelected changes, so it carries the pair (old,
                // new). Moving from row 1 to row 3 sends ["1","3"].
                HiidoUtil.invokeReportMethod("resMapSelect",
                        arrayListOf(currentSelected.toString(),last.toString()))
                currentSelected = last
                nameDatas[last].selected = true
                // All rows are rebound so the old row loses its highlight and the new row gains
                // it.
                notifyDataSetChanged()
                // The saved index is what the `names` getter restores the next time the view is
                // built.
                context!!.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE).edit().putInt("FF_RES_MAP_LAST_SELECT", last).apply()
                changeMap(last)
            }
        }

        override fun getItemCount(): Int {
            return nameDatas.size
        }

        /**
         * Looks up the row's name and icon views once per holder so binding does not search the
         * view tree again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.tv_name)
            val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        }
    }
}
