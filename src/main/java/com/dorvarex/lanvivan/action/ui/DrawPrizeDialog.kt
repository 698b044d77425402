/*
 * Shows a full-screen dialog after a share or sign-in task that lets the user spend a prize-draw
 * chance and then animates the outcome. The companion show() fills the public fields and reports
 * the display. onViewCreated then runs initData, initDialog, initView and initEvent in that order,
 * and two network requests later overwrite the remaining-chance count and share tip on the main
 * thread. Tapping confirm calls drawPrize, whose first award goes to handleResult; that method
 * plays an SVGA box animation and a sound, and the player's callback hands over to showResult to
 * rewrite the texts and rebind the button. count, dialogType and callback are state read across
 * these steps, and each Rx subscription is registered through addDisposable.
 */
package com.dorvarex.lanvivan.action.ui

import android.app.Activity
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.action.repo.bean.DrawCountBean
import com.dorvarex.lanvivan.action.repo.bean.DrawPrizeResult
import com.dorvarex.lanvivan.action.repo.bean.ShareSituation
import com.dorvarex.lanvivan.base.BaseDialogFragment
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.utils.DpUtils
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.ViewAnimator
import com.dorvarex.lanvivan.utils.CommonUtils
import com.dorvarex.lanvivan.webview.WebViewLauncher
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import ads.impl.base.ActionDataRepository
import ads.impl.base.ActionUtils
import ads.impl.base.BasicConfig
import common.PrizeDrawDataRepository
import common.ShareHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Configured only through public fields before showing, so these values are not restored if the
 * fragment is recreated by the system; companion show() is the entry point that sets them.
 */
class DrawPrizeDialog : BaseDialogFragment() {

    /**
     * Picks the share or sign-in title, decides whether chance_tip is shown, and picks the button
     * text after a losing draw.
     */
    var isShare = true
    var isAuto = true
    /**
     * When false, initView turns the dialog into a failure notice and the confirm button only
     * dismisses.
     */
    var success = true
    /**
     * Sent to drawPrize and the winner-list URL, and mapped to the report code: "cghd" gives 1,
     * anything else gives 2.
     */
    var act = ""
    /**
     * Used only for the remaining-draw-count query in initData.
     */
    var prizeId = ""
    /**
     * Stays 0 until the draw-count response arrives, so a confirm tap before then only dismisses.
     */
    var count = 0
    /**
     * Passed to ShareHelper.claimPrize on a win and invoked directly on a loss; when null,
     * showResult hides chance_tip.
     */
    var callback : (() -> Unit)? = null
    /**
     * Sent as the second argument of the close report: 1 by default, 99 after a failed task, 3 for
     * a numeric prize, 2 otherwise.
     */
    var dialogType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set style for dialog
        setStyle(STYLE_NO_FRAME, R.style.DialogFullScreen)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment attaches the view to its own dialog.
        return inflater.inflate(R.layout.share_success_dialog,
            container, false)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * The Rx results are delivered through the main-thread scheduler after this method returns, so
     * the texts they set replace the defaults written by initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        initDialog()
        initView(view)
        initEvent()
    }

    /**
     * Loads the remaining draw count and then requests the share situation; both update views only
     * when their responses arrive, and errors are just printed.
     */
    private fun initData() {
        val disposable = PrizeDrawDataRepository.getDrawCount(prizeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<CommonModel<DrawCountBean>> {
                count = (it.data as DrawCountBean).remain
                // For example, remain = 2 shows "2". With remain 0 and isShare true, the default
                // texts stay; with isShare false, the count is hidden and the no-chance texts are
                // shown.
                if (count > 0) {
                    requireView().findViewById<TextView>(R.id.chance_count).text = count.toString()
                } else if (!isShare) {
                    requireView().findViewById<TextView>(R.id.chance_count).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.titleView).text = getText(R.string.fd_ff_share_result_no_chance_title)
                    requireView().findViewById<TextView>(R.id.contentView).text = getText(R.string.fd_ff_share_result_no_chance_content)
                    requireView().findViewById<TextView>(R.id.confirmTxt).text = getText(R.string.fd_ff_info_submitted_game_confirm)
                }
            }, Consumer<Throwable> { it.printStackTrace() })
        addDisposable(disposable)
        requestShareSituation()
    }

    private fun requestShareSituation() {
        // Results update chance_tip on every call, including the refresh after each draw.
        val disposable = ActionDataRepository.getShareSituation(ActionUtils.getTimeZone())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<CommonModel<ShareSituation>> {
                val data = it.data as ShareSituation
                // Shows the remaining shares out of the maximum; for example, maxTimes 3 and times
                // 1 gives 2 and 3.
                requireView().findViewById<TextView>(R.id.chance_tip).text = String.format(getString(R.string.action_task_success_chance_tips), data.maxTimes - data.times,
                    data.maxTimes)
            }, Consumer<Throwable> { it.printStackTrace() })
        addDisposable(disposable)
    }

    /**
     * Back dismisses the dialog but an outside touch does not; the window width is 314dp converted
     * to pixels and the height wraps the content.
     */
    private fun initDialog() {
        dialog.apply {
            setCancelable(true) // 点击back，消失
            setCanceledOnTouchOutside(false) // 点击空白不消失
            val window = dialog.window
            if (window != null) {
                //设置窗口动画
                window.setWindowAnimations(R.style.optimized_bottom_dialog_enter_anim_style)
                //设置dialog在窗口中的布局
                window.setLayout(DpUtils.dpToPx(314f), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    private fun initView(view: View) {
        if (!isShare) {
            requireView().findViewById<TextView>(R.id.chance_tip).visibility = View.GONE
        } else {
            // Placeholder of 0 and 3 that requestShareSituation replaces once its response
            // arrives.
            requireView().findViewById<TextView>(R.id.chance_tip).text = String.format(activity!!.getString(R.string.action_task_success_chance_tips), 0, 3)
        }

        view.findViewById<TextView>(R.id.titleView).text = if (isShare) {
            getString(R.string.action_task_share_success_title)
        } else {
            activity!!.getString(R.string.action_task_sign_success_title)
        }

        view.findViewById<TextView>(R.id.contentView).text = getString(R.string.action_task_success_content)
        view.findViewById<TextView>(R.id.confirmTxt).text = getString(R.string.action_task_success_btn_open)

        // Runs after the normal texts are set so it overrides them; it also hides both counters
        // and marks dialogType as 99 for the close report.
        if (!success) {
            view.findViewById<TextView>(R.id.contentView).text = getString(R.string.action_task_share_fail_content)
            view.findViewById<TextView>(R.id.confirmTxt).text = getString(R.string.fd_ff_info_submitted_game_confirm)
            view.findViewById<TextView>(R.id.chance_count).visibility = View.GONE
            view.findViewById<TextView>(R.id.chance_tip).visibility = View.GONE
            dialogType = 99
        }

        view.findViewById<TextView>(R.id.check_the_list).text = getString(R.string.action_task_success_check_the_list)
        // Assigning flags replaces all existing paint flags with the underline flag alone, which
        // is why anti-aliasing is switched back on next.
        view.findViewById<TextView>(R.id.check_the_list).paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        view.findViewById<TextView>(R.id.check_the_list).paint.isAntiAlias = true
    }

    private fun initEvent() {
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            // Reports the act code and the current dialogType, so the value reflects whichever
            // branch last changed it.
            HiidoReporter.reportCloseClick(if (act == "cghd") 1 else 2, dialogType)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.check_the_list).setOnClickListener {
            //打开中奖榜单 H5页面
            WebViewLauncher.launch(context, ActionUtils.getWinnerListUrl(act))
        }

        requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            // Ignores the tap when CommonUtils.isWithinInterval(5000) reports true, so repeated
            // taps do not start several draws.
            if ( CommonUtils.isWithinInterval(5000)) {
                return@setOnClickListener
            }
            if (success) {
                // No chances left, or the count has not loaded yet, so the tap just closes the
                // dialog.
                if (count == 0) {
                    dismiss()
                    return@setOnClickListener
                }
                HiidoReporter.reportDrawClick(if (act == "cghd") 1 else 2, if (isAuto) 1 else 0)
                drawPrize()
            }  else {
                dismiss()
            }
        }
    }

    /**
     * Requests one draw for act, takes the first award, passes its name and serial id to
     * handleResult, and refreshes the share tip; a null data field is only logged.
     */
    private fun drawPrize() {
        val disposable = PrizeDrawDataRepository.drawPrize(act)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<CommonModel<DrawPrizeResult>> {
                if (it.data != null) {
                    val prize = it.data.awards[0]
                    val data = prize.awardName
                    Logger.log(TAG, "get prize data is $data")
                    val pid = prize.serialId
                    handleResult(data, pid)
                    requestShareSituation()
                } else {
                    Logger.log(TAG,"get prize data is null")
                }
            }, Consumer<Throwable> { it.printStackTrace() })
        addDisposable(disposable)
    }

    /**
     * Replaces the confirm listener set in initEvent, so later taps claim the prize or close the
     * dialog instead of drawing again. Both branches animate titleView and contentView from 1f to
     * 0.8f, swap the texts at the end, and then animate back.
     */
    fun showResult(succ : Boolean, num : String, serialId : String) {
        requireView().findViewById<TextView>(R.id.chance_count).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.confirmTxt).visibility = View.GONE
        requireView().findViewById<Button>(R.id.confirmBtn).setOnClickListener {
            if (succ) {
                HiidoReporter.reportReceiveClick(if (act == "cghd") 1 else 2)
                // The dismiss is posted 1000 ms later, after claimPrize has been called.
                ShareHelper.claimPrize(activity as Activity, serialId, act, callback)
                requireView().findViewById<Button>(R.id.confirmBtn).postDelayed({
                    dismiss()
                }, 1000L)
            } else {
                callback?.invoke()
                dismiss()
            }

        }
        if (!succ) {
            ViewAnimator.animate(arrayOf(
                requireView().findViewById<TextView>(R.id.titleView),
                requireView().findViewById<TextView>(R.id.contentView)),
                1f, 0.8f, doOnAnimationEnd = {
                    if (view?.findViewById<TextView>(R.id.titleView) == null) {
                        return@animate
                    }
                    requireView().findViewById<TextView>(R.id.titleView).setText(getString(R.string.fd_ff_draw_result_nothing))
                    requireView().findViewById<TextView>(R.id.contentView).setText(getString(R.string.fd_ff_draw_result_nothing_content))
                    val btn = requireView().findViewById<Button>(R.id.confirmBtn)
                    if (isShare) {
                        btn.setText(getString(R.string.action_share_dialog_title))
                    } else {
                        btn.setText(getString(R.string.fd_ff_info_submitted_game_confirm))
                    }
                    ViewAnimator.animate(arrayOf(
                        requireView().findViewById<TextView>(R.id.titleView),
                        requireView().findViewById<TextView>(R.id.contentView)),
                        0.8f, 1f)
            })
        } else {
            ViewAnimator.animate(arrayOf(
                requireView().findViewById<TextView>(R.id.titleView),
                requireView().findViewById<TextView>(R.id.contentView)),
                1f, 0.8f, doOnAnimationEnd = {
                    if (view?.findViewById<TextView>(R.id.contentView) == null) {
                        return@animate
                    }
                    requireView().findViewById<TextView>(R.id.contentView).setText(getString(R.string.fd_ff_draw_result_nothing_content))
                    ViewAnimator.animate(arrayOf(
                        requireView().findViewById<ImageView>(R.id.icon_diamand),
                        requireView().findViewById<TextView>(R.id.multiply),
                        requireView().findViewById<TextView>(R.id.diamand_num),
                        requireView().findViewById<TextView>(R.id.contentView)),
                        0.8f, 1f)
                    requireView().findViewById<TextView>(R.id.titleView).visibility = View.INVISIBLE
                    requireView().findViewById<ImageView>(R.id.icon_diamand).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.multiply).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.diamand_num).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.diamand_num).text = num
                    requireView().findViewById<TextView>(R.id.contentView).text = String.format(getString(R.string.fd_ff_draw_result_win_content), num)
                    val btn = requireView().findViewById<Button>(R.id.confirmBtn)
                    btn.setText(getString(R.string.fd_ff_draw_result_win_btn))
                })
        }
        if (callback == null) {
            requireView().findViewById<TextView>(R.id.chance_tip).visibility = View.GONE
        }
    }

    /**
     * The prizeId parameter receives the award name from drawPrize. A positive integer such as
     * "50" counts as a win of that amount; any other name is treated as no prize.
     */
    private fun handleResult(prizeId : String, serialId : String) {
        val parser = SVGAParser(activity as Activity)
        // One loop, and clearsAfterStop false leaves the last frame on screen behind the result
        // texts.
        requireView().findViewById<SVGAImageView>(R.id.box_svga).loops = 1
        requireView().findViewById<SVGAImageView>(R.id.box_svga).clearsAfterStop = false
        if (CommonUtils.isPositiveInteger(prizeId)) {
            // data is num
            dialogType = 3
            parser.parse("draw_win.svga", object : SVGAParser.ParseCompletion{
                override fun onError() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    // The parse completes asynchronously, so it returns early if the view is gone
                    // or the dialog is no longer showing.
                    if (view == null || dialog == null || !dialog!!.isShowing) return
                    requireView().findViewById<SVGAImageView>(R.id.box_svga).setImageDrawable(drawable)
                    requireView().findViewById<SVGAImageView>(R.id.box_svga).b()
                    playSound(R.raw.win)
                }
            })
            requireView().findViewById<SVGAImageView>(R.id.box_svga).setCallback(object : SVGACallback {
                override fun b() {
                }

                // Passes the award name as the amount shown in diamand_num together with the
                // serial id needed to claim it.
                override fun c() {
                    showResult(true, prizeId, serialId)
                }

                override fun a() {
                }

                override fun onStep(frame: Int, percentage: Double) {
                }

            })
        } else {
            //data is 谢谢惠顾
            dialogType = 2
            parser.parse("draw_nothing.svga", object : SVGAParser.ParseCompletion{
                override fun onError() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    // Same purpose as the win branch guard, but it checks whether the activity is
                    // finishing or destroyed instead of whether the view exists.
                    if (activity != null) {
                        if (activity!!.isFinishing || activity!!.isDestroyed) {
                            return
                        }
                    }
                    if (dialog == null || !dialog!!.isShowing) return
                    requireView().findViewById<SVGAImageView>(R.id.box_svga).setImageDrawable(drawable)
                    requireView().findViewById<SVGAImageView>(R.id.box_svga).b()
                    playSound(R.raw.empty)
                }
            })
            requireView().findViewById<SVGAImageView>(R.id.box_svga).setCallback(object : SVGACallback {
                override fun b() {
                }

                override fun c() {
                    // A loss has no amount or serial id, so fixed placeholders are passed.
                    showResult(false, "0", "")
                }

                override fun a() {
                }

                override fun onStep(frame: Int, percentage: Double) {
                }

            })
        }
    }

    /**
     * Always plays R.raw.shave first and starts resId only when that sound completes; each
     * MediaPlayer is released in its own completion listener.
     */
    fun playSound(resId : Int) {
        val player = MediaPlayer.create(BasicConfig.getInstance().context, R.raw.shave)
        // once the shave sound ends, play the given result sound
        player.setOnCompletionListener { first ->
            first.release()
            val next = MediaPlayer.create(BasicConfig.getInstance().context, resId)
            next.setOnCompletionListener { second -> second.release() }
            next.start()
        }
        player.start()
    }

    /**
     * Only delegates to the superclass, so in-flight animations and players are not stopped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "DrawPrizeDialog"

        /**
         * act and prizeId are required; the display is reported before the fragment is shown,
         * using the act code and 1 or 0 for isAuto.
         */
        fun show(fragmentManager : FragmentManager, isShare: Boolean = true, success : Boolean = true,
                 act : String, prizeId : String, isAuto : Boolean = true, callback : (() -> Unit)? = null) {
            DrawPrizeDialog().apply {
                this.isShare = isShare
                this.success = success
                this.act = act
                this.prizeId = prizeId
                this.callback = callback
                this.isAuto = isAuto
                HiidoReporter.reportShow(if (act == "cghd") 1 else 2, if (isAuto) 1 else 0)
            }.show(fragmentManager, TAG)
        }

    }



}
