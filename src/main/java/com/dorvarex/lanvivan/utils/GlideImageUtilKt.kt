/*
 * Loads images into ImageViews through Glide and builds placeholder drawables that are cached for
 * reuse. Each loader starts a Glide request bound to the given context, applies a placeholder, and
 * hands the result to the target view. The placeholder defaults to R.color.game_default_color
 * unless the caller passes a resource id or a Drawable. The two package-icon loaders pass a
 * prefixed string as the model and turn off disk caching. The two getters draw a drawable resource
 * into a bitmap once and keep it in a file-level variable for later calls.
 */
package com.dorvarex.lanvivan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.Glide as GlideApp
import com.dorvarex.lanvivan.basesdk.utils.DpUtils as DensityUtil
import com.dorvarex.lanvivan.ff.R

/**
 * Load the icon of an installed package
 * @param context
 * @param packageName package whose icon is loaded
 * @param target imgview holder
 */
fun loadPackageIcon(context: Context, packageName: String, target: ImageView, @DrawableRes placeholder: Int = R.color.game_default_color) {
    // The model is a "data:packageName/" string rather than a URL, and DiskCacheStrategy.NONE
    // keeps these results out of Glide's disk cache.
    GlideApp.with(context)
            .load("data:packageName/$packageName")
            .placeholder(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(target)
}

/**
 * Same request as the Drawable overload below, but the placeholder is a resource id; a null url is
 * passed to Glide unchanged.
 */
fun loadImageFromUrl(context: Context, url: String?, target: ImageView, @DrawableRes placeholder: Int = R.color.game_default_color) {
    GlideApp.with(context)
            .load(url)
            .placeholder(placeholder)
            .into(target)
}

/**
 * Load img with specific url
 * @param context
 * @param url img url
 * @param target imgview holder
 */
fun loadImageFromUrl(context: Context, url: String?, target: ImageView, placeholder: Drawable) {
    GlideApp.with(context)
            .load(url)
            .placeholder(placeholder)
            .into(target)
}

/**
 * The callback receives "1" when the image is ready and "2" when loading fails; when it is null,
 * the listener still runs but reports nothing.
 */
fun loadImageFromUrlWithCallback(context: Context, url: String?, target: ImageView, @DrawableRes placeholder: Int = R.color.game_default_color, callback: ((errcode: String) -> Unit)? = null) {
    GlideApp.with(context)
            .load(url)
            .listener(object :RequestListener<android.graphics.drawable.Drawable>{
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<android.graphics.drawable.Drawable>?, isFirstResource: Boolean): Boolean {
                    // 2: load failed
                    callback?.invoke("2")
                    // Returning false leaves the failure handling on the target to Glide, so the
                    // callback only observes the result.
                    return false
                }

                override fun onResourceReady(resource: android.graphics.drawable.Drawable?, model: Any?, target: Target<android.graphics.drawable.Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // 1: resource ready
                    callback?.invoke("1")
                    // Returning false again lets Glide set the loaded drawable on the view itself.
                    return false
                }
            })
            .placeholder(placeholder)
            .into(target)
}

/**
 * Same pattern as loadPackageIcon, but the model carries an APK file path under a
 * "data:packageFilePath/" prefix.
 */
fun loadPackageIconFromApkFile(context: Context, apkFilePath: String, target: ImageView, @DrawableRes placeholder: Int = R.color.game_default_color) {
    GlideApp.with(context)
            .load("data:packageFilePath/$apkFilePath")
            .placeholder(placeholder)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(target)
}

/**
 * Filled on the first getDefaultDrawable call using that caller's resources; every later call
 * returns the same instance.
 */
private var sDefaultDrawable: android.graphics.drawable.Drawable? = null
fun getDefaultDrawable(context: Context): android.graphics.drawable.Drawable {
    if (sDefaultDrawable == null) {
        val drawable = context.resources.getDrawable(R.drawable.image_default_bg)
        // The bounds match the 1x1 canvas, so the whole drawable is scaled down into that single
        // pixel.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        sDefaultDrawable = BitmapDrawable(context.resources, bitmap)
    }
    return sDefaultDrawable!!
}

private var sGameBgDrawable: android.graphics.drawable.Drawable? = null
fun getGameBgDrawable(context: Context): android.graphics.drawable.Drawable {
    if (sGameBgDrawable == null) {
        val drawable = context.resources.getDrawable(R.drawable.list_game_default_bg)
        // The bitmap is 322 by 98 dp, converted with dpToPx, and the drawable is stretched to fill
        // it.
        val bitmap = Bitmap.createBitmap(DensityUtil.dpToPx(322.0f), DensityUtil.dpToPx(98.0f), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        sGameBgDrawable = BitmapDrawable(context.resources, bitmap)
    }
    return sGameBgDrawable!!
}
