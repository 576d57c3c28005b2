/*
 * Downloads a three-page PDF from a local FileServer through the details screen, then builds the
 * reader from the intent the details screen started and checks its page counter; the setup helpers
 * come from ContentPDFDetailsActivityTest and AppStartTest.
 */
package br.com.garvivik.ui.reader

import android.view.View
import android.widget.TextView
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.FileServer
import br.com.garvivik.R
import br.com.garvivik.ui.details.ContentPDFDetailsActivityTest.Companion.PATH
import br.com.garvivik.ui.details.ContentPDFDetailsActivityTest.Companion.details
import br.com.garvivik.ui.details.ContentPDFDetailsActivityTest.Companion.storedFile
import br.com.garvivik.ui.details.ContentPDFDetailsActivityTest.Companion.threePagePdf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReaderActivityTest {

    @Test
    fun downloadedPdfOpensInReaderWithPageCounter() = FileServer(mapOf(PATH to threePagePdf())).use { server ->
        val details = details(server)
        details.findViewById<View>(R.id.detailsPDFButton).performClick()
        var next = shadowOf(details).nextStartedActivity
        // The download finishes on another thread, so this runs the main looper one step at a
        // time, up to 100 times, until the reader intent appears.
        repeat(100) { if (next == null) idleMain(1).also { next = shadowOf(details).nextStartedActivity } }
        assertEquals("100%", details.findViewById<TextView>(R.id.detailsPercentTextView).text.toString())
        assertTrue(storedFile(details).exists())
        assertEquals(ReaderActivity::class.java.name, next.component?.className)

        val reader = Robolectric.buildActivity(ReaderActivity::class.java, next).setup().get()
        val pages = reader.findViewById<TextView>(R.id.readerToolbarPagesTextView)
        // The counter stays empty until the PDF is loaded; three pages show as "1/3" on the first
        // page.
        repeat(100) { if (pages.text.isEmpty()) idleMain(1) }
        assertEquals("1/3", pages.text.toString())
        assertEquals(View.GONE, reader.findViewById<View>(R.id.readerProgressLayout).visibility)
    }
}
