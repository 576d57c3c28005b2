/*
 * Tests the search section's result list, which mixes header rows and content rows. It covers
 * filtering by a submitted query, the empty state, and an image load that finishes after its row
 * was rebound. Each test opens a fresh MainActivity on the search section and idles about half a
 * second. submit types the query, submits it and idles again.
 */
package br.com.garvivik.ui.main

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.AppStartTest.Companion.textsOf
import br.com.garvivik.FileServer
import br.com.garvivik.R
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.ui.details.ContentPDFDetailsActivity
import br.com.garvivik.ui.details.ContentVIDEODetailsActivity
import br.com.garvivik.ui.main.adapter.SearchContentAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        findViewById<BottomNavigationView>(R.id.mainBottomNavigation).selectedItemId = R.id.menu_search
        idleMain(10)
    }
    private val results = main.findViewById<RecyclerView>(R.id.searchContentRecyclerView)

    private fun submit(query: String) {
        main.findViewById<SearchView>(R.id.searchView).setQuery(query, true)
        idleMain(10)
    }

    @Test
    fun queryShowsMatchingPdfsAndVideosUnderHeadersAndTheyOpen() {
        // Before any query, all 8 items are listed plus the 2 headers.
        assertEquals(8 + 2, results.adapter!!.itemCount)

        submit("oil")
        assertEquals(View.VISIBLE, results.visibility)
        // "oil" keeps one PDF and one video, each under its header.
        assertEquals(setOf("PDFs", "Maintenance Guide", "Videos", "Oil Change"), textsOf(results).toSet())

        // Rows of view type 2 are the headers here, which leaves the two content rows to click.
        val items = (0 until results.childCount).map { results.getChildAt(it) }.filter { results.getChildViewHolder(it).itemViewType != 2 }
        items.forEach { it.performClick() }
        // Each click started one activity, so two reads take both intents, keyed by target class.
        val opened = (1..2).map { shadowOf(main).nextStartedActivity }.associateBy { it.component!!.className }
        assertEquals("Maintenance Guide", opened[ContentPDFDetailsActivity::class.java.name]!!.getParcelableExtra<ContentPDF>("content")!!.name)
        assertEquals(setOf(ContentPDFDetailsActivity::class.java.name, ContentVIDEODetailsActivity::class.java.name), opened.keys)
    }

    @Test
    fun queryWithNoMatchShowsTheEmptyLayout() {
        submit("submarine")

        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyLayout).visibility)
        // The list is made invisible, not gone, while the empty layout shows.
        assertEquals(View.INVISIBLE, results.visibility)
    }

    @Test
    fun aResultReboundWhileItsImageLoadsKeepsTheNewImage() {
        // A valid 4×4 PNG, so the image loader can decode it.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        FileServer(mapOf("/old.png" to png), 1500).use { slow ->
            FileServer(mapOf("/new.png" to png)).use { fast ->
                val adapter = results.adapter as SearchContentAdapter
                // The slow server holds back the second half of the old image for 1.5 s.
                adapter.refresh(listOf("PDFs", ContentPDF("Old", smallImageUrl = slow.url("/old.png"))))
                idleMain(5)
                // Rebinds row 1 to a fast image while the old load is still waiting.
                adapter.refresh(listOf("PDFs", ContentPDF("New", smallImageUrl = fast.url("/new.png"))))
                idleMain(10)
                val image = results.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.contentImageView)
                val newImage = image.drawable
                // About 2 s, long enough for the old image to finish arriving.
                idleMain(40)

                // -1 means the drawable was created from no resource, so it is the decoded image;
                // it must still be shown after the late old load completes.
                assertEquals(-1, shadowOf(newImage).createdFromResId)
                assertSame(newImage, image.drawable)
            }
        }
    }
}
