/*
 * Shows one video's details and lets the user either stream it in the YouTube player or download
 * it and play the local file in the ExoPlayer screen. The video arrives as a Parcelable extra
 * under TARGET_CONTENT and is read in onCreate before any button is wired, so every click handler
 * relies on it being set. While a download runs, a percentage panel replaces the details panel,
 * and pressing back cancels downloads instead of leaving.
 */
package br.com.garvivik.ui.details

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import br.com.garvivik.R
import br.com.garvivik.download.DownloadManager
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.BaseActivity
import br.com.garvivik.ui.player.ExoPlayerActivity
import br.com.garvivik.ui.player.YoutubePlayerActivity
import br.com.garvivik.utils.FileUtils
import io.reactivex.disposables.Disposable

class ContentVIDEODetailsActivity : BaseActivity() {

    companion object {
        const val TARGET_CONTENT = "content"
    }

    private lateinit var contentVIDEO: ContentVIDEO

    // The running download's subscription, disposed in onDestroy.
    private var downloadDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_video_details)

        // This must run before the listeners below, because they all read contentVIDEO; without
        // the extra the lateinit stays unset and the first tap throws.
        injectExtras()

        findViewById<RelativeLayout>(R.id.closeContainer).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.watchLaterContainer).setOnClickListener {
            downloadVideo()
        }

        findViewById<LinearLayout>(R.id.watchNowContainer).setOnClickListener {
            openVideo(false)
        }

    }

    private fun downloadVideo() {
        // A file that is already stored skips the download and plays locally.
        if (FileUtils.isFileExists(applicationContext, contentVIDEO)) {
            openVideo(true)
        } else {
            this.findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.detailsPercentTextView).text = "0%"
            // Each emitted value is shown as a percentage, so an emission of 42 displays "42%".
            downloadDisposable = DownloadManager.download(applicationContext, contentVIDEO).subscribe(
                {   // on next
                    this.findViewById<LinearLayout>(R.id.detailsContainer).visibility = View.GONE
                    this.findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.detailsPercentTextView).text = "$it%"
                },
                {   // on error
                    // On failure the details panel returns, so the user can retry or stream
                    // instead.
                    this.findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.GONE
                    this.findViewById<LinearLayout>(R.id.detailsContainer).visibility = View.VISIBLE
                    Toast.makeText(applicationContext, getString(R.string.download_error), Toast.LENGTH_SHORT).show()
                },
                {   // on complete
                    // Both panels are hidden because openVideo(true) finishes this screen right
                    // after.
                    this.findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.GONE
                    this.findViewById<LinearLayout>(R.id.detailsContainer).visibility = View.GONE
                    openVideo(true)
                }
            )
        }
    }

    private fun openVideo(playFromLocalFile: Boolean) {
        val intent: Intent
        if (playFromLocalFile) {
            intent = Intent(this, ExoPlayerActivity::class.java)
            // The local path joins FileUtils.getPath with the file name taken from fileUrl.
            // finish() only marks the screen to close, so startActivity below still runs.
            intent.putExtra("path_to_content", FileUtils.getPath(applicationContext) + FileUtils.getNameFromUrl(contentVIDEO.fileUrl))
            this.finish()
        } else {
            intent = Intent(this, YoutubePlayerActivity::class.java)
            // Streaming leaves this screen on the back stack, so leaving the player returns here.
            intent.putExtra("path_to_content", contentVIDEO.youtubeUrl)
        }
        intent.putExtra("name_of_content", contentVIDEO.name)
        startActivity(intent)
    }

    private fun injectExtras() {
        val extras = intent.extras
        if (extras != null && extras.containsKey(TARGET_CONTENT)) {
            // The !! and the cast throw if the stored value is null or is another Parcelable type.
            contentVIDEO = extras.getParcelable<Parcelable>(TARGET_CONTENT)!! as ContentVIDEO
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The visible download panel stands for a running download, so back cancels every
        // DownloadManager download and hides the panel rather than closing the screen.
        if (this.findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility == View.VISIBLE) {
            DownloadManager.cancelAll()
            this.findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The download goes on and stores the file, but no longer updates this screen or starts
        // the player.
        downloadDisposable?.dispose()
    }
}
