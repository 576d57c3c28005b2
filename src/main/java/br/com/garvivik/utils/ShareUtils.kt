/*
 * Opens the system share chooser with plain text, using a chooser title from a string resource.
 */
package br.com.garvivik.utils

import android.app.Activity
import androidx.core.app.ShareCompat
import br.com.garvivik.R

class ShareUtils {

    companion object {
        /**
         * Core feature for share text
         */
        fun share(activity: Activity, text: String) {
            // startChooser always shows the chooser, even if a default app is set.
            ShareCompat.IntentBuilder.from(activity).setText(text)
                .setType("text/plain")
                .setChooserTitle(activity.getString(R.string.share_chooser_title))
                .startChooser()
        }
    }
}
