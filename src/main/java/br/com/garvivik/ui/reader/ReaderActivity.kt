/*
 * Shows a local PDF in a PDFView under a toolbar that displays the content name and a page
 * counter. onCreate reads the extras and finishes at once when the path is empty. Otherwise it
 * sets up the toolbar and then schedules the PDF load. That load runs in a coroutine that waits
 * 500 ms and then configures the view on the main thread. Load completion hides the progress
 * overlay, each page change updates the counter, and any load error closes the reader. onDestroy
 * cancels a pending load and recycles the view.
 */
package br.com.garvivik.ui.reader

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import br.com.garvivik.R
import br.com.garvivik.ui.BaseActivity

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.util.FitPolicy

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReaderActivity: BaseActivity() {

    /**
     * Must come from the TARGET_PATH extra; the empty check in onCreate catches an empty string
     * but needs the property to be initialised.
     */
    internal lateinit var pathToContent: String
    private lateinit var name: String

    // The delayed PDF load, cancelled in onDestroy.
    private var loadJob: Job? = null

    public companion object {
        const val TARGET_PATH: String = "path_to_content"
        const val TARGET_NAME: String = "name_of_content"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader)

        injectExtras()
        // An empty path skips the toolbar setup and the load entirely.
        if (TextUtils.isEmpty(pathToContent)) {
            finish()
            return
        }

        initializeHeader()

        // GlobalScope is not tied to the activity, so the job is kept and cancelled in onDestroy.
        loadJob = GlobalScope.launch {
            // The load starts no sooner than 500 ms after onCreate.
            delay(500)
            // PDFView calls must run on the main thread, so the work switches there from the
            // coroutine's background dispatcher.
            withContext(Dispatchers.Main) {
                findViewById<PDFView>(R.id.pdfView).fromFile(File(pathToContent))
                    .enableSwipe(true)
                    .swipeHorizontal(true)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(object : OnLoadCompleteListener {
                        // Until this fires, the progress layout covers the reader.
                        override fun loadComplete(nbPages: Int) {
                            findViewById<RelativeLayout>(R.id.readerProgressLayout).visibility = View.GONE
                        }
                    })
                    .onPageChange(object : OnPageChangeListener {
                        override fun onPageChanged(page: Int, pageCount: Int) {
                            // page is zero-based, so the first page of a 12-page file shows
                            // "1/12".
                            findViewById<TextView>(R.id.readerToolbarPagesTextView).text = "${page + 1}/${pageCount}"
                        }
                    })
                    .onError(object : OnErrorListener {
                        override fun onError(t: Throwable?) {
                            // Any load failure, such as an unreadable file, closes the reader.
                            finish()
                        }
                    })
                    .enableAntialiasing(true)
                    .spacing(10)
                    .autoSpacing(false)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .pageSnap(true)
                    .pageFling(true)
                    .load()
            }
        }

    }

    private fun injectExtras() {
        val extras = intent.extras
        name = getString(R.string.app_name)
        if (extras != null) {
            if (extras.containsKey(TARGET_PATH))
                pathToContent = extras.getString(TARGET_PATH)!!

            if (extras.containsKey(TARGET_NAME))
                name = extras.getString(TARGET_NAME)!!
        }
    }

    private fun initializeHeader() {
        setSupportActionBar(findViewById<Toolbar>(R.id.readerToolbar))
        // The title stays blank because the name is shown in readerToolbarTextView instead.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val upArrow = findViewById<Toolbar>(R.id.readerToolbar).navigationIcon
        // Tints the up arrow black; the !! requires the toolbar to have a navigation icon after
        // the calls above.
        upArrow!!.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        // The up arrow behaves like the Back key.
        findViewById<Toolbar>(R.id.readerToolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.readerToolbarTextView).text = name

    }

    override fun onDestroy() {
        super.onDestroy()
        // If the activity closes within the delay, this stops the job before it touches the
        // destroyed views.
        loadJob?.cancel()
        // Recycles only a view that is not already recycled, freeing its rendering resources.
        if (findViewById<PDFView>(R.id.pdfView) != null && !findViewById<PDFView>(R.id.pdfView).isRecycled) {
            findViewById<PDFView>(R.id.pdfView).recycle()
        }
    }

}
