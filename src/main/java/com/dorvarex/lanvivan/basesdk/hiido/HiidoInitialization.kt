/*
 * Configures and starts the HiidoSDK on each call to init. It picks the product or test app key
 * and, in the test environment, a test server address. It sets fields on the object from
 * HiidoSDK.b() and fills an h argument object with keys and channels. Both go, with the context,
 * to the instance from HiidoSDK.a(). Exceptions from calls on that instance are logged and
 * swallowed, not propagated.
 */
package com.dorvarex.lanvivan.basesdk.hiido

import ads.impl.base.BasicConfig
import android.content.Context
import com.dorvarex.lanvivan.basesdk.AppChannel
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.e
import com.yy.hiidostatis.api.h

object HiidoInitialization {
    //海外
    private val BISNISS_TYPE_ABROAD = 110 // 110 - 海外
    private val TAG = HiidoInitialization::class.java.simpleName

    const val HIIDO_APP_KEY_PRODUCT = "YOUR_HIIDO_APP_KEY_PRODUCT"
    const val HIIDO_APP_KEY_TEST = "YOUR_HIIDO_APP_KEY_TEST"
    private const val TESTSERVERIP = "http://datatest.hiido.com/c.gif"

    fun init(context: Context) {
        // Stays null outside the test environment, which keeps the server override below from
        // running.
        var hiidoTestServerIp: String? = null
        var appKey = HIIDO_APP_KEY_PRODUCT
        //测试
        if (BasicConfig.getInstance().isTestEnv) {
            appKey = HIIDO_APP_KEY_TEST
            hiidoTestServerIp = TESTSERVERIP
        }
        Logger.d(TAG, "initHiido hiidoTestIp = $hiidoTestServerIp")
        val hiidoSDK = HiidoSDK.b()
        // isNullOrEmpty also skips an empty address, so f and j are set only when a non-empty test
        // address was chosen.
        if (!hiidoTestServerIp.isNullOrEmpty()) {
            // 设置测试服务地址
            hiidoSDK.f = 0
            hiidoSDK.j = hiidoTestServerIp
        }
        hiidoSDK.k = false
        hiidoSDK.o = BISNISS_TYPE_ABROAD // 业务类型：海外

        //渠道
        val channel = AppChannel.getChannel()
        val hiidoBasicArgs = h()
        // b and a get the same appKey; c gets AppChannel's channel and d gets the channel held by
        // BasicConfig.
        hiidoBasicArgs.b(appKey)
        hiidoBasicArgs.a(appKey)
        hiidoBasicArgs.c(channel)
        hiidoBasicArgs.d(BasicConfig.getInstance().channel)
        try {
            val mHiidoSDK = HiidoSDK.a()//获得SDK实例
            mHiidoSDK.a(hiidoSDK)//设置SDK初始化参数
            // The anonymous e implementation answers getCurrentUid through getUid, which returns 0
            // on every call.
            mHiidoSDK.a(context, hiidoBasicArgs, object : e {
                override fun getCurrentUid(): Long {
                    return getUid()
                }
            })
            mHiidoSDK.a(context)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, " init Hiido Error e = $e")
        }
    }

    private fun getUid() = 0L
}
