package br.com.garvivik.ui.details

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.garvivik.R
import br.com.garvivik.download.DownloadManager
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.ui.BaseActivity
import br.com.garvivik.ui.reader.ReaderActivity
import br.com.garvivik.utils.FileUtils
import br.com.garvivik.utils.ImageUtils
import br.com.garvivik.utils.ScaniaImageTarget
import br.com.garvivik.utils.ShareUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity to show details of a PDF content.
 * While the PDF is being downloaded, a loading screen is shown over the screen.
 *
 * @see [BaseActivity]
 */
class ContentPDFDetailsActivity : BaseActivity() {

    private lateinit var contentPDF: ContentPDF

    /**
     * The running download's subscription, disposed in onDestroy.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Method called when activity is being initialized and must run only once in first time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_content_pdf_details)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Holds back the enter transition until the header image starts or finishes loading,
            // so the transition does not run over an empty header.
            postponeEnterTransition()
        }
        injectExtras()
        initializeHeader()
        findViewById<TextView>(R.id.detailsTitleTextView).text = contentPDF.name
        findViewById<TextView>(R.id.detailsDescriptionTextView).text = contentPDF.description
        // Posting waits until the header view has been laid out before the image load begins.
        findViewById<ImageView>(R.id.detailsHeaderImageView).post {
            ImageUtils.loadImage(
                applicationContext,
                contentPDF.largeImageUrl,
                R.drawable.loading_placeholder,
                R.drawable.error_placeholder,
                object : ScaniaImageTarget() {
                    override fun onLoad(drawable: Drawable) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            GlobalScope.launch {
                                // The 200 ms pause lets the header drawable settle.
                                // startPostponedEnterTransition touches the UI, so it has to
                                // switch to the main dispatcher from GlobalScope.
                                delay(200)
                                withContext(Dispatchers.Main) { startPostponedEnterTransition() }
                            }
                        }
                        // Stops the loading animation started in onLoadStart before the real image
                        // replaces the placeholder.
                        findViewById<ImageView>(R.id.detailsHeaderImageView).clearAnimation()
                        findViewById<ImageView>(R.id.detailsHeaderImageView).setImageDrawable(drawable)
                    }

                    override fun onLoadFail(drawable: Drawable?) {
                        // A null error drawable is skipped. Otherwise it is tinted white before it
                        // is shown.
                        drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                        findViewById<ImageView>(R.id.detailsHeaderImageView).clearAnimation()
                        findViewById<ImageView>(R.id.detailsHeaderImageView).setImageDrawable(drawable)
                    }

                    override fun onLoadStart(drawable: Drawable?) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            GlobalScope.launch {
                                delay(200)
                                withContext(Dispatchers.Main) { startPostponedEnterTransition() }
                            }
                        }
                        findViewById<ImageView>(R.id.detailsHeaderImageView).setImageDrawable(drawable)
                        val loadingAnimation = AnimationUtils.loadAnimation(
                            applicationContext,
                            R.anim.loading_placeholder
                        )
                        findViewById<ImageView>(R.id.detailsHeaderImageView).startAnimation(loadingAnimation)
                    }
                }
            )
        }
        findViewById<ImageView>(R.id.detailsHeaderImageView).setOnClickListener { openPdf() }
        findViewById<Button>(R.id.detailsPDFButton).setOnClickListener { openPdf() }
    }

    /**
     * Opens the PDF if it is already stored; otherwise downloads it, showing a
     * loading screen with the progress of the process.
     * When the download completes with success, the reader is opened.
     */
    private fun openPdf() {
        if (FileUtils.isFileExists(applicationContext, contentPDF)) {
            startReaderActivity()
        } else {
            findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.VISIBLE
            // Resets to 0% so that a leftover value from an earlier attempt is not shown before
            // the first progress event.
            findViewById<TextView>(R.id.detailsPercentTextView).text = "0%"
            // The callbacks are progress as a whole percent, then error, then completion. Only
            // completion opens the reader.
            downloadDisposable = DownloadManager.download(applicationContext, contentPDF).subscribe({ percentage ->
                findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.detailsPercentTextView).text = "$percentage%"
            }, {
                findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.GONE
                Toast.makeText(applicationContext, getString(R.string.download_error), Toast.LENGTH_SHORT).show()
            }, {
                findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.GONE
                startReaderActivity()
            })
        }
    }

    /**
     * Internal call to open [ReaderActivity]
     */
    private fun startReaderActivity() {
        val intent = Intent(this, ReaderActivity::class.java)
        // The path is the storage directory from FileUtils.getPath followed by the file name taken
        // from fileUrl.
        intent.putExtra("path_to_content", FileUtils.getPath(applicationContext)
                + FileUtils.getNameFromUrl(contentPDF.fileUrl))
        intent.putExtra("name_of_content", contentPDF.name)
        startActivity(intent)
    }

    /**
     * Setup toolbar in header.
     */
    private fun initializeHeader() {
        setSupportActionBar(findViewById(R.id.detailsToolbar))
        // Left empty because the title is shown in detailsTitleTextView.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Routing the up arrow through onBackPressed lets it cancel a running download instead of
        // leaving the screen.
        findViewById<Toolbar>(R.id.detailsToolbar).setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * It's responsible for inject all data needed from intent.
     * @see [ContentPDF]
     */
    private fun injectExtras() {
        // contentPDF is only assigned when the extras contain TARGET_CONTENT, so starting without
        // it makes the lateinit read in onCreate throw.
        this.intent.extras?.let { extras ->
            if (extras.containsKey(TARGET_CONTENT)) {
                // Throws if the key maps to null, and the cast below throws if the parcelable is
                // not a ContentPDF.
                extras.getParcelable<Parcelable>(TARGET_CONTENT)!!.also {
                    contentPDF = it as ContentPDF
                }
            }
        }
    }

    /**
     * Inflates the details menu.
     *
     * @see [Menu]
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_content_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Actions menu item clicks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The shared text is share_msg, then the content name, then a newline and the file URL.
        if (item.itemId == R.id.share_menu) ShareUtils.share(
            this, "${getString(R.string.share_msg)} ${contentPDF.name}:\n${contentPDF.fileUrl}"
        )
        return super.onOptionsItemSelected(item)
    }

    /**
     * If a download is running, cancels it and hides the loading screen;
     * otherwise goes back.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The container's visibility is the only record that a download is running here, so it
        // must be set to GONE on every exit path.
        if (findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility == View.VISIBLE) {
            // This cancels every download in DownloadManager, not only the one started by this
            // screen.
            DownloadManager.cancelAll()
            findViewById<RelativeLayout>(R.id.detailsDownloadContainer).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The download itself goes on and stores the file, but no longer updates this screen or
        // opens the reader.
        downloadDisposable?.dispose()
    }

    /**
     * Keys used to pass data to this activity on intent.
     */
    companion object {

        /**
         * Simple Tag values to set on intent.
         */
        const val TARGET_CONTENT = "content"
    }
}
