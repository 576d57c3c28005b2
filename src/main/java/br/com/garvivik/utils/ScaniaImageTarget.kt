/*
 * Adapts Glide's target callbacks into three abstract hooks. Subclasses implement them and are
 * passed as the target to ImageUtils.loadImage. The start and fail hooks may receive null when no
 * placeholder or error drawable was set.
 */
package br.com.garvivik.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Helper wrapper class for image callbacks into 3 cases: Start, Fail, and Complete
 */
abstract class ScaniaImageTarget : SimpleTarget<Drawable>() {

    /**
     * The transition is ignored, so the drawable is delivered without animation.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        onLoad(resource)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        onLoadStart(placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        onLoadFail(errorDrawable)
    }

    protected abstract fun onLoad(drawable: Drawable)

    protected abstract fun onLoadStart(drawable: Drawable?)

    protected abstract fun onLoadFail(drawable: Drawable?)
}
