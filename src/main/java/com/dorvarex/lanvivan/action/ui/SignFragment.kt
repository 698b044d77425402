/*
 * Shows a sign-in page: a four-column grid of sign records fed from ActionViewModel, a sign button
 * whose enabled state follows the view model, and entrances to a draw prize dialog and a winner
 * list web page. onViewCreated wires the views first and the LiveData observers second, because
 * the observers write into the adapter and color fields that initView creates. The button's click
 * handler reads the viewModel field, which is assigned only at the end of initViewModel. A
 * successful sign result may schedule the draw prize dialog, then asks the view model to reload
 * records, and the new list reaches the grid through the record observer.
 */
package com.dorvarex.lanvivan.action.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.action.bean.SignRecordBean
import com.dorvarex.lanvivan.action.viewmodel.ActionViewModel
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.commonadapter.CommonAdapter
import com.dorvarex.lanvivan.basesdk.commonadapter.CommonViewHolder
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.MapImageLoader
import com.dorvarex.lanvivan.webview.WebViewLauncher
import ads.impl.base.ActionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SignFragment : BaseFragment() {
    /**
     * Created in initRecyclerView; the span lookup, the record observer and the sign result loop
     * all read its list.
     */
    private lateinit var signAdapter: SignAdapter
    /**
     * Sign button text colors, resolved in initView before any observer can apply them.
     */
    private var colorEnabled: Int = 0
    private var colorDisabled: Int = 0
    private lateinit var viewModel: ActionViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fd_ff_sign_page_layout, container, false)
    }

    /**
     * Order matters: initViewModel's observers use signAdapter and the color fields, which
     * initView must set first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initViewModel()
    }

    private fun initView() {
        colorEnabled = context!!.resources.getColor(R.color.white)
        colorDisabled = context!!.resources.getColor(R.color.fd_ff_bt_disabled_color)
        requireView().findViewById<TextView>(R.id.titleName).setText(R.string.fd_ff_sign_fragment_title)
        initRecyclerView()
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            activity?.onBackPressed()
        }
        // Taps can only arrive after onViewCreated returns, and by then initViewModel has assigned
        // the viewModel field.
        requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).setOnClickListener {
            viewModel.signIn()
        }
        requireView().findViewById<TextView>(R.id.fd_ff_draw_prize_entrance_tv).setOnClickListener {
            // false marks a dialog the user opened; the sign result observer passes true instead.
            showDrawPrizeDialog(false)
            HiidoReporter.Events.reportDrawPrizeEntrance(1)
        }

        requireView().findViewById<TextView>(R.id.fd_ff_winner_list_entrance_tv).setOnClickListener {
            WebViewLauncher.launch(context, ActionUtils.getWinnerListUrl("sign"))
            HiidoReporter.Events.reportWinnerList(2)
        }
    }

    private fun initRecyclerView() {
        val context = context!!
        val data = mutableListOf<SignRecordBean>()
        // The list starts empty; records arrive later through setData in the record observer.
        signAdapter = SignAdapter(context, data)
        requireView().findViewById<RecyclerView>(R.id.fd_ff_sign_page_rv).let {
            val gridLayoutManager = GridLayoutManager(it.context, 4)

            // The last item spans two of the four columns, so seven records lay out as rows of 4
            // and 1+1+2, and both rows are full.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == signAdapter.itemCount - 1) {
                        2
                    } else {
                        1
                    }
                }
            }

            it.layoutManager = gridLayoutManager
            it.addItemDecoration(TopPaddingDecoration(it))
            it.adapter = signAdapter
        }
    }

    private fun initViewModel() {
        // This local shadows the field; the observers below capture the local, and the field is
        // set only at the end.
        val viewModel = ViewModelProviders.of(this).get(ActionViewModel::class.java)
        viewModel.getSignRecord().observe(viewLifecycleOwner, Observer {
            signAdapter.setData(it)
        })
        viewModel.isTodaySigned().observe(viewLifecycleOwner, Observer {
            // Null values are ignored; true disables the button and greys its text, and false
            // enables it with white text.
            it?.let {
                if (it) {
                    requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).isEnabled = false
                    requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).setTextColor(colorDisabled)
                } else {
                    requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).isEnabled = true
                    requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).setTextColor(colorEnabled)
                }
            }
        })
        viewModel.getSignResult().observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    Logger.info(TAG, "Sign success")
                    // if today's record (state 2 before the reload) is day 4 or 7, the days whose labels
                    // promise draws, show the draw prize dialog after a short delay
                    for (i in signAdapter.getData().size - 1 downTo 0) {
                        // Scanning downward checks index 6 before 3, and the break lets at most
                        // one dialog be scheduled per sign.
                        if (i == 6 || i == 3) {
                            if (signAdapter.getData()[i].state == 2) {
                                AndroidSchedulers.mainThread().scheduleDirect({ showDrawPrizeDialog(true) }, 500, TimeUnit.MILLISECONDS)
                                break
                            }
                        }
                    }
                    // Reloads the records so the grid shows the new state; the button is disabled
                    // at once, without waiting for isTodaySigned.
                    viewModel.getSignRecordData()
                    requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).isEnabled = false
                    requireView().findViewById<Button>(R.id.fd_ff_sign_page_sign_bt).setTextColor(colorDisabled)
                }
            }
        })
        // Default records are set up before the fetch is requested.
        viewModel.initDefaultSignRecordData()
        viewModel.getSignRecordData()
        this.viewModel = viewModel
    }

    private fun showDrawPrizeDialog(isAuto: Boolean) {
        DrawPrizeDialog.show(childFragmentManager,
                false, true, "sign", "PRIZE_CENTER-sign", isAuto)
    }

    private class SignAdapter(context: Context,
                       data: MutableList<SignRecordBean>)
        : CommonAdapter<SignRecordBean>(context, R.layout.fd_ff_sign_page_rv_item_layout, data) {

        /**
         * Rows are recycled, so the draw-times label is hidden first and shown again only at
         * positions 3 and 6, each with its own string; a null record throws when its drawableId is
         * read.
         */
        override fun convert(holder: CommonViewHolder?, signRecordBean: SignRecordBean?, position: Int) {
            holder?.let {
                it.setVisible(R.id.fd_ff_sign_item_draw_times_tv, false)
            }
            if (position == 3) {
                holder?.let {
                    it.setVisible(R.id.fd_ff_sign_item_draw_times_tv, true)
                }
                holder?.let {
                    it.setText(R.id.fd_ff_sign_item_draw_times_tv, MapImageLoader.context.getString(R.string.fd_ff_sign_item_draw_2_time))
                }
            }
            if (position == 6) {
                holder?.let {
                    it.setVisible(R.id.fd_ff_sign_item_draw_times_tv, true)
                }
                holder?.let {
                    it.setText(R.id.fd_ff_sign_item_draw_times_tv, MapImageLoader.context.getString(R.string.fd_ff_sign_item_draw_4_time))
                }
            }
            holder?.let {
                it.setImageResource(R.id.fd_ff_sign_item_iv, signRecordBean!!.drawableId)
            }
        }
    }

    companion object {
        const val TAG = "SignFragment"
        fun newInstance(): SignFragment {
            return SignFragment()
        }
    }
}
