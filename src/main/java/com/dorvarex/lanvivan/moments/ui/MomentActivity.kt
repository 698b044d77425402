/*
 * Hosts the moment list screen: onCreate makes the system bars transparent and then hands
 * READ_EXTERNAL_STORAGE plus a callback object to PermissionManager.a. The callback's no-argument
 * override places MomentListFragment over the content view, while its override that receives a
 * NoPermission list closes the activity. startAction launches the activity from any Context.
 */
package com.dorvarex.lanvivan.moments.ui

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.moments.viewmodel.MomentViewModel
import com.dralavio.ypermission.PermissionManager

class MomentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTransparentBars()

        requestPermission()
    }

    private fun requestPermission() {
        PermissionManager.a(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            object : PermissionManager.b() {
                override fun a() {
                    // The tag check stops a second list fragment from being stacked if this
                    // override runs again, for example after the FragmentManager has restored the
                    // fragment on recreation.
                    if (supportFragmentManager.findFragmentByTag("MomentListFragment") != null) return
                    // Because the transaction is on the back stack, the first back press pops the
                    // fragment before the activity itself is closed.
                    supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, MomentListFragment.newInstance(), "MomentListFragment")
                        .addToBackStack("MomentListFragment")
                        .commit()
                }

                override fun a(noPermissionsList: MutableList<PermissionManager.NoPermission>) {
                    super.a(noPermissionsList)
                    // The default handling runs first, then the screen closes, since it has
                    // nothing to show in this case.
                    finish()
                }
            })
    }

    private fun addTestData2() {
        val viewModel = ViewModelProviders.of(this@MomentActivity)[MomentViewModel::class.java]
        viewModel.addTestData()

    }

    companion object {

        private const val TAG12 = "MomentActivity"

        fun startAction(context: Context) {
            context.startActivity(Intent(context, MomentActivity::class.java))
        }
    }
}
