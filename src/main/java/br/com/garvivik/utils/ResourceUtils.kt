package br.com.garvivik.utils

import android.content.Context

class ResourceUtils {

    companion object {
        /**
         * Id of the drawable with this name, or 0 when there is none.
         */
        fun getIdentifier(context: Context, name: String): Int =
            context.resources.getIdentifier(name, "drawable", context.packageName)

        fun containsResource(context: Context, name: String): Boolean = getIdentifier(context, name) != 0
    }
}
