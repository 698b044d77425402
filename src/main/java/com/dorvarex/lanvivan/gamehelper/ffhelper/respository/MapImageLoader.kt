/*
 * Shows or preloads map images from a URL through Glide, keeping them current with a forced HTTP
 * revalidation. loadResMapImage first displays the copy tied to the load time stored in
 * SharedPreferences, then asks OkHttp to revalidate. A fresh 200, or a 304 when no time is stored
 * yet, saves a new timestamp and passes the bytes to glideLoadImg, which uses that timestamp as
 * the Glide cache signature. lastMapType is shared across calls so that a reload of the same map
 * type keeps the current image as placeholder.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.respository

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import okhttp3.OkHttpClient
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import ads.impl.base.BasicConfig
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object MapImageLoader {
@SuppressLint("StaticFieldLeak")
val context: Context = BasicConfig.getInstance().appContext
/**
 * The 10 MiB disk cache (10 * 1024 * 1024 = 10,485,760 bytes) keeps responses so the server can
 * answer with 304.
 */
val httpClient: OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, "ff_res_map_http"), 10 * 1024 * 1024L))
        .build()

var lastMapType = -1

/**
 * Without an ImageView the image is only preloaded, signed by key alone; with one, key plus url is
 * the signature, so a new timestamp makes Glide fetch again instead of reusing the old entry.
 */
private fun glideLoadImg(context: Context, mapType: Int? = null, key: Long, url: String, source: ByteArray? = null, imageView: ImageView?) {

    // Posted to the main thread because this is also called from OkHttp's callback thread.
    AndroidSchedulers.mainThread().scheduleDirect(Runnable {
        if (imageView == null) {
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.signatureOf(ObjectKey(key)).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .load(source ?: url)
                    .preload()
        } else {
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.signatureOf(ObjectKey(key.toString() + url)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(if (mapType != null && mapType == lastMapType) {
                                imageView.drawable
                            } else {
                                null
                            }
                            ))
                    .load(source ?: url)
                    .into(imageView)
            mapType?.let {
                lastMapType = it
            }
        }
    })
}


fun loadResMapImage(url: String, mapType: Int? = null, imageView: ImageView? = null, errorListener: () -> Unit = {}) {
    if (url.isNotEmpty()) {
        // A stored time of 0 means this url has never loaded successfully.
        var lastLoadTime = context.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE).getLong("FF_RES_MAP_LOAD_TIME" + url, 0)
        if (lastLoadTime > 0) {
            glideLoadImg(context, mapType, lastLoadTime, url, null, imageView)
        }
        val reqBuilder = Request.Builder().get().url(url)
        val request = reqBuilder
                .cacheControl(CacheControl.Builder()
                        .maxAge(0, TimeUnit.SECONDS)
                        .build())
                .build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, error: IOException) {
                // The error callback fires only when no cached image was already shown.
                if (lastLoadTime == 0L) {
                    errorListener()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {

                // && binds tighter than ||, so this is a 200, or a 304 with no stored time; a 304
                // with a stored time falls to else and does nothing, since that image is already
                // shown.
                if (response?.networkResponse()?.code() == 200
                        || response?.networkResponse()?.code() == 304 && lastLoadTime == 0L
                ) {
                    val timeStamp = System.currentTimeMillis()
                    context.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE)
                            .edit().putLong("FF_RES_MAP_LOAD_TIME" + url, timeStamp).apply()

                    var bytes = response?.body()?.source()?.readByteArray()
                    glideLoadImg(context, mapType, timeStamp, url, bytes, imageView)
                } else {
                    if (lastLoadTime == 0L) {
                        errorListener()
                    }
                }
                } finally {
                    // Closes the body stream on every path, including when reading the bytes
                    // throws.
                    response?.body()?.source()?.close()
                }
            }
        })
    }
}
}
