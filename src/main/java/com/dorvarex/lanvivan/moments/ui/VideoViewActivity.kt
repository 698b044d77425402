package com.dorvarex.lanvivan.moments.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

/** Hosts the moment viewer (VideoViewFragment), whose result goes back to the list that opened it. */
class VideoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentBars()
        val moments = intent.getParcelableArrayListExtra<MomentEntity>(KEY_MOMENTS)
        if (moments.isNullOrEmpty()) {
            finish()
            return
        }
        // The viewer keeps its moments in fields, so it is made anew on each start.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, VideoViewFragment.newInstance(moments, intent.getIntExtra(KEY_POSITION, 0)), VideoViewFragment.TAG)
            .commit()
    }

    companion object {
        private const val KEY_MOMENTS = "moments"
        private const val KEY_POSITION = "position"

        fun startForResult(fragment: Fragment, moments: ArrayList<MomentEntity>, position: Int, requestCode: Int) {
            val intent = Intent(fragment.context, VideoViewActivity::class.java)
            intent.putParcelableArrayListExtra(KEY_MOMENTS, moments)
            intent.putExtra(KEY_POSITION, position)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
