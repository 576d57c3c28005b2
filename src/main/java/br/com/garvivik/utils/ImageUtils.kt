/*
 * Loads remote images through Glide into a caller-supplied target, caching the original downloaded
 * data on disk. One overload crops and resizes to a given size, and the other applies no
 * transformation.
 */
package br.com.garvivik.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target

class ImageUtils {

    companion object {
        /**
         * Small helper function to load image using Glide for caching into local storage
         */
        fun loadImage(
            context: Context, url: String, width: Int, height: Int,
            loading: Int, error: Int, target: Target<Drawable>
        ) {
            // centerCrop fills the frame before override resizes to exactly width by height. DATA
            // caches the fetched bytes rather than the transformed result.
            Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .placeholder(loading)
                .error(error)
                .override(width, height)
                .into(target)
        }

        /**
         * Load image with actual size
         */
        fun loadImage(
            context: Context, url: String, loading: Int,
            error: Int, target: Target<Drawable>
        ) {
            // No crop or override is applied here, so the decoded size depends on what the target
            // requests.
            Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(loading)
                .error(error)
                .into(target)
        }
    }
}
