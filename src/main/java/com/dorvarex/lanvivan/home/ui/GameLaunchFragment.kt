/*
 * Shows a launch screen with one row per GameAssistBean. The background fades in and slides up,
 * then each row's icon shrinks while a tick grows, one row after another. The list reaches the
 * fragment through newInstance and survives recreation only through saved instance state. If no
 * list can be found in onViewCreated, goBackListener is called instead. addLaunchItems has to fill
 * the container before startAnim counts its children, and every animator is kept so that onDestroy
 * can cancel it.
 */
package com.dorvarex.lanvivan.home.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.basesdk.utils.ScreenUtil
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.utils.AnimatorCallback
import com.dorvarex.lanvivan.utils.AnimatorHelper
import com.dorvarex.lanvivan.utils.loadImageFromUrl

class GameLaunchFragment : BaseFragment() {
    companion object {
        const val TAG = "GameLaunchFragment"
        /**
         * Bundle key used both to save the list in onSaveInstanceState and to read it back in
         * onViewCreated.
         */
        private var gameItemKey = "GAME_ITEM_KEY"
        /**
         * The list is set straight on the field and the arguments bundle stays empty, so after the
         * system recreates the fragment the list can only come from saved state.
         */
        fun newInstance(list: ArrayList<GameAssistBean>): GameLaunchFragment {
            return GameLaunchFragment().apply {
                gameList = list
                arguments = Bundle().apply {
                }
            }
        }

        const val BG_ICON_ALPHA_ANIM_DURA = 300L
        /**
         * These are passed to createAnimator as the delay for each row. Row i starts at 300 +
         * i*250 ms, so row 2 starts at 800 ms and runs 150 ms, until 950 ms.
         */
        const val ITEM_ANIM_DELAY_INIT = 300L
        const val ITEM_TRANS_SCALE_DURA = 150L
        const val ITEM_ANIM_DELAY_INTERVAL = 250L
    }

    private var gameList: ArrayList<GameAssistBean>? = null
    /**
     * Called from onViewCreated when neither the field nor saved state holds a list.
     */
    var goBackListener: (() -> Unit)? = null

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Pixel distance below its resting place where the root view starts; onCreate computes it.
     */
    private var bgTranslationY = 0
    private var played = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dimension is then replaced by screen height minus itself. For example, a 1920 px
        // screen with a 200 px offset gives 1720 px.
        bgTranslationY = resources.getDimensionPixelOffset(R.dimen.fd_ff_launch_fragment_animation_translation_offset)
        // start offset of the background slide-in animation
        bgTranslationY = ScreenUtil.getInstance(context!!).screenHeight - bgTranslationY
        // Window.navigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            activity?.window?.run {
                navigationBarColor = Color.parseColor("#E6121212")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_launch, container, false)
    }

    /**
     * Assigned in onViewCreated before startAnim, whose end callback uses it.
     */
    private lateinit var lottieView: LottieAnimationView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log(TAG, "onViewCreated")
        lottieView = view.findViewById(R.id.fragment_game_launch_lav_launching)
        // The field is null after recreation, so the list is read back from saved state.
        if (gameList == null) {
            Logger.log(TAG, "The mList is null")
            savedInstanceState?.run {
                gameList = getParcelableArrayList(gameItemKey)
                Logger.log(TAG, "The savedInstanceState is not null and get mList $gameList")
            }
        }
        if (gameList != null) {
            addLaunchItems()
            startAnim()
        } else {
            goBackListener?.invoke()
        }
    }

    /**
     * Only a non-empty list is saved. An empty one is not, so after recreation gameList is null
     * and goBackListener fires.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.log(TAG, "onSaveInstanceState")
        gameList?.let {
            if (it.isNotEmpty()) {
                Logger.log(TAG, "record the mList $gameList")
                outState.putParcelableArrayList(gameItemKey, it)
            }
        }
    }

    /**
     * Throws when the fragment is detached, instead of passing a null context to the image loader.
     */
    private fun getHostActivity(): FragmentActivity {
        return this.activity ?: throw IllegalStateException("fragment host activity is null")
    }

    /**
     * Adds one inflated row to the container for each entry, with its name and its icon loaded
     * from a URL. An empty list adds none, and startAnim then builds only the background animator.
     */
    private fun addLaunchItems() {
        gameList?.let { list ->
            if (!isAdded) {
                return
            }
            if (list.isNotEmpty()) {
                for (i in list) {
                    val view = layoutInflater.inflate(R.layout.item_launch, null)
                    view.findViewById<TextView>(R.id.launch_item_tv).text = i.name
                    val imageView = view.findViewById<ImageView>(R.id.launch_item_iv)
                    loadImageFromUrl(getHostActivity(), i.icon, imageView)
                    requireView().findViewById<LinearLayout>(R.id.fragment_game_launch_ll_container).addView(view)
                    // The tick stays hidden until its row's animator starts.
                    view.findViewById<ImageView>(R.id.launch_item_iv_tick).run {
                        visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * Every animator built in startAnim, kept so that onDestroy can cancel each one.
     */
    private val animators = ArrayList<ValueAnimator>()
    private fun startAnim() {
        val bgAnim = AnimatorHelper.createAnimator(0L, BG_ICON_ALPHA_ANIM_DURA, object : AnimatorCallback() {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                // Callbacks can fire after the fragment detaches, and requireView would then
                // throw.
                if (!isAdded) {
                    return
                }
                // For a value a, the root's alpha is a and it sits bgTranslationY*(1-a) px low.
                // With a=0.5 and 1720 px, that is 860 px.
                val alpha = animator.animatedValue as Float
                requireView().findViewById<ConstraintLayout>(R.id.fragment_game_launch_root).alpha = alpha
                requireView().findViewById<ConstraintLayout>(R.id.fragment_game_launch_root).translationY = bgTranslationY * (1 - alpha)
            }

            override fun onAnimationEnd(animator: ValueAnimator) {
                if (isAdded) {
                    // Once the background has settled, the Lottie view is pointed at
                    // launching.json, with its images under images/.
                    lottieView.imageAssetsFolder = "images/"
                    lottieView.setAnimation("launching.json")
                    lottieView.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            lottieView.cancelAnimation()
                            // Leaves the view on the frame at 45% progress rather than the last
                            // frame.
                            lottieView.progress = 0.45f
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }

                    })
                }
            }
        })
        animators.add(bgAnim)

        // Rows are counted from the container, not from gameList, so only views already added get
        // animated.
        val container = requireView().findViewById<LinearLayout>(R.id.fragment_game_launch_ll_container)
        val itemCount = container.childCount
        for (i in 0 until itemCount) {
            val itemAnim = AnimatorHelper.createAnimator(
                ITEM_ANIM_DELAY_INIT + i * ITEM_ANIM_DELAY_INTERVAL,
                ITEM_TRANS_SCALE_DURA,
                object : AnimatorCallback() {
                    override fun onAnimationStart(animator: ValueAnimator) {
                        if (!isAdded) {
                            return
                        }
                        // getChildAt returns null for a missing index, and the safe call then
                        // skips that row.
                        container.getChildAt(i)?.apply {
                            findViewById<ImageView>(R.id.launch_item_iv_tick)?.run {
                                // Made visible only at start, at scale 0, so the tick does not
                                // show at full size during the delay.
                                visibility = View.VISIBLE
                                scaleX = 0f
                                scaleY = 0f
                            }
                        }
                    }

                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        if (!isAdded) {
                            return
                        }
                        val alpha = animator.animatedValue as Float
                        container.getChildAt(i)?.apply {
                            findViewById<ImageView>(R.id.launch_item_iv_tick)?.run {
                                // The tick scales with the value v and the icon with 1-v. At v=0.3
                                // the tick is at 0.3 and the icon at 0.7.
                                scaleX = alpha
                                scaleY = alpha
                            }
                            findViewById<ImageView>(R.id.launch_item_iv)?.run {
                                scaleX = 1 - alpha
                                scaleY = 1 - alpha
                            }
                        }
                    }
                })
            animators.add(itemAnim)
        }

    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that no callback keeps running for a destroyed
        // fragment.
        animators.forEach {
            AnimatorHelper.cancel(it)
        }
        super.onDestroy()
    }
}
