/*
 * Shows the game launch screen: startLaunch puts a list of GameAssistBean into the intent and
 * opens this activity with no transition. onCreate reads that list back and adds a
 * GameLaunchFragment built from it over the full window, with transparent bars in full-screen
 * mode. The activity finishes when the fragment's goBackListener fires or when a
 * StopAnimationEvent arrives on RxBus, and the bus subscription is held until onDestroy disposes
 * it.
 */
package com.dorvarex.lanvivan.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.home.event.StopAnimationEvent
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class LaunchActivity : BaseActivity() {
    private var stopAnimationDisposable: Disposable? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentBars()
        setFullScreenOrNot(true)

        // Reads the list that startLaunch stored under the same key; it is null if the extra is
        // missing and is passed to the fragment as is.
        val assistList = intent.getParcelableArrayListExtra<GameAssistBean>(gameAssistListKey)
        val launchFragment = GameLaunchFragment.newInstance(assistList)
        // The fragment fills the window content area, and the transaction goes on the back stack
        // under the same name as its tag.
        supportFragmentManager.beginTransaction()
                .add(android.R.id.content, launchFragment, "GameLaunchFragment")
                .addToBackStack("GameLaunchFragment")
                .commit()

        // Close this activity once a StopAnimationEvent arrives on the main thread.
        stopAnimationDisposable = RxBus.getDefault().observe(StopAnimationEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() }
    }

    // A launch fragment with no list to show (restored without it) goes back: the screen closes.
    override fun onAttachFragment(fragment: Fragment) {
        (fragment as? GameLaunchFragment)?.goBackListener = { finish() }
    }

    /**
     * Disposing first means the bus no longer holds this activity through the subscriber lambda
     * once it is destroyed.
     */
    override fun onDestroy() {
        stopAnimationDisposable?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val gameAssistListKey = "game_assist_list"
        fun startLaunch(context: Activity, list: ArrayList<GameAssistBean>) {
            val intent = Intent(context, LaunchActivity::class.java)
            intent.putExtra(gameAssistListKey, list)
            context.startActivity(intent)
            // Passing 0, 0 right after startActivity turns off the window transition animation for
            // this launch.
            context.overridePendingTransition(0, 0)
        }
    }

    /**
     * Same lazy id-to-view cache as the fragment, but lookups go through the activity's
     * findViewById, and misses are retried on later calls.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun findViewCached(resId: Int): View? {
        val cache = viewCache ?: hashMapOf<Int, View?>()
                .also {
                    viewCache = it
                }

        return cache[resId] ?: findViewById<View>(resId)?.also {
            cache[resId] = it
        }
    }

    /**
     * Only empties the map; the map itself stays allocated for reuse.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }
}
