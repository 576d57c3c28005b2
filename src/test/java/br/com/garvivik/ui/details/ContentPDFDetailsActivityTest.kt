/*
 * Tests the PDF details screen against a local FileServer in five cases: opening an already stored
 * file, a failed download, cancelling with back, a download that outlives the screen, and sharing.
 * Each test builds the screen through controller, which passes a ContentPDF whose URL points at
 * PATH on that server, and checks the stored copy at storedFile. Waits use idleMain, which sleeps
 * in real time, so the server's pause decides how far a download has got.
 */
package br.com.garvivik.ui.details

import android.content.Intent
import android.view.View
import android.widget.TextView
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.FileServer
import br.com.garvivik.R
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.ui.reader.ReaderActivity
import br.com.garvivik.utils.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContentPDFDetailsActivityTest {

    @Test
    fun storedFileOpensReaderWithoutDownload() = FileServer(emptyMap()).use { server ->
        val details = details(server)
        storedFile(details).writeBytes(threePagePdf())
        details.findViewById<View>(R.id.detailsPDFButton).performClick()
        val next = shadowOf(details).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, next.component?.className)
        assertEquals(storedFile(details).path, next.getStringExtra(ReaderActivity.TARGET_PATH))
        assertEquals("Manual", next.getStringExtra(ReaderActivity.TARGET_NAME))
    }

    @Test
    fun missingFileShowsErrorAndStoresNothing() = FileServer(emptyMap()).use { server ->
        val details = details(server)
        details.findViewById<View>(R.id.detailsPDFButton).performClick()
        // Idles in 50 ms rounds, only while no toast exists, giving the 404 about 5 s at most.
        repeat(100) { if (ShadowToast.getTextOfLatestToast() == null) idleMain(1) }
        assertEquals(details.getString(R.string.download_error), ShadowToast.getTextOfLatestToast())
        assertFalse(storedFile(details).exists())
    }

    @Test
    fun backDuringDownloadCancelsIt() = FileServer(mapOf(PATH to threePagePdf()), 1000).use { server ->
        val details = details(server)
        details.findViewById<View>(R.id.detailsPDFButton).performClick()
        val percent = details.findViewById<TextView>(R.id.detailsPercentTextView)
        // Idles only while the percent reads "0%"; the server's 1 s pause after the first half
        // keeps the download open when back is pressed.
        repeat(100) { if (percent.text == "0%") idleMain(1) }
        details.onBackPressed()
        // About 2 s, long enough for the second half to arrive if the download had not been
        // cancelled.
        idleMain(40)
        assertEquals(View.GONE, details.findViewById<View>(R.id.detailsDownloadContainer).visibility)
        assertFalse(storedFile(details).exists())
        // Back only cancels the download here, and the screen stays open.
        assertFalse(details.isFinishing)
    }

    @Test
    fun downloadEndingAfterTheScreenIsDestroyedStoresTheFileAndOpensNothing() = FileServer(mapOf(PATH to threePagePdf()), 500).use { server ->
        val controller = controller(server)
        controller.get().findViewById<View>(R.id.detailsPDFButton).performClick()
        // Destroys the screen while the server holds back the second half for 500 ms.
        controller.pause().stop().destroy()
        repeat(100) { if (!storedFile(controller.get()).exists()) idleMain(1) }
        // Extra rounds let anything posted after the write run before the test checks that no
        // screen was started.
        idleMain(5)
        assertTrue(storedFile(controller.get()).exists())
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun shareSendsChooserWithNameAndUrl() = FileServer(emptyMap()).use { server ->
        val details = details(server)
        details.onOptionsItemSelected(RoboMenuItem(R.id.share_menu))
        val chooser = shadowOf(details).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the share message, the name with a colon, a newline and the file URL;
        // the server is needed only for its URL.
        assertEquals("${details.getString(R.string.share_msg)} Manual:\n${server.url(PATH)}",
            shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    companion object {
        const val PATH = "/docs/manual.pdf"

        fun controller(server: FileServer): ActivityController<ContentPDFDetailsActivity> {
            // The third argument is the file URL, the same one the share text carries.
            val content = ContentPDF("Manual", "How to", server.url(PATH))
            val intent = Intent().putExtra(ContentPDFDetailsActivity.TARGET_CONTENT, content)
            return Robolectric.buildActivity(ContentPDFDetailsActivity::class.java, intent).setup()
        }

        fun details(server: FileServer) = controller(server).get()

        /**
         * The stored copy is named after the last segment of PATH.
         */
        fun storedFile(details: ContentPDFDetailsActivity) = File(FileUtils.getPath(details) + "manual.pdf")

        /**
         * Builds a valid three-page blank PDF in memory; use closes the document after saving.
         */
        fun threePagePdf(): ByteArray = PDDocument().use { document ->
            repeat(3) { document.addPage(PDPage()) }
            ByteArrayOutputStream().also { document.save(it) }.toByteArray()
        }
    }
}
