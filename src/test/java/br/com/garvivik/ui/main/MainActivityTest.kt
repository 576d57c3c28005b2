/*
 * Tests MainActivity's bottom navigation and its sections: Home's pager with banners and category
 * lists, opening PDF and video content from a list, and the Info web page. Each test builds a
 * fresh activity, idles about 1 s, then reads the current section from fragmentWrapper. Home pages
 * are reached through categoriesOfPage, which picks the page's child fragment. Item taps go
 * through the nested content list inside a category row. Started activities are read from the
 * shadow, and each read consumes one intent.
 */
package br.com.garvivik.ui.main

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.AppStartTest.Companion.textsOf
import br.com.garvivik.R
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.details.ContentPDFDetailsActivity
import br.com.garvivik.ui.details.ContentVIDEODetailsActivity
import br.com.garvivik.ui.main.view.CustomPager
import br.com.garvivik.ui.player.ExoPlayerActivity
import br.com.garvivik.utils.FileUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * idleMain(20) sleeps and idles for about 1 s so that delayed work can run before each test.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idleMain(20) }
    private val navigation = main.findViewById<BottomNavigationView>(R.id.mainBottomNavigation)

    private fun section() = main.supportFragmentManager.findFragmentById(R.id.fragmentWrapper)!!

    /** The category list of the given Home page, shown. */
    private fun categoriesOfPage(page: Int): RecyclerView {
        main.findViewById<CustomPager>(R.id.homeViewPager).currentItem = page
        idleMain(5)
        val fragment = section().childFragmentManager.fragments.first {
            // is binds tighter than ==, so page 0 picks the PDF list fragment and page 1 the first
            // fragment that is not one.
            it is CategoryListFragmentForPDF == (page == 0)
        }
        return fragment.requireView().findViewById(R.id.homeCategoryRecyclerView)
    }

    /** Taps the first item of the first category list of the given Home page. */
    private fun tapFirstItemOfPage(page: Int) {
        // Takes row 0 of the category list, then item 0 of the content list inside it.
        categoriesOfPage(page).getChildAt(0).findViewById<RecyclerView>(R.id.contentListRecyclerView).getChildAt(0).performClick()
    }

    @Test
    fun bottomItemsShowTheirSections() {
        val home = section()
        navigation.selectedItemId = R.id.menu_home
        idleMain(1)
        // Reselecting Home keeps the same fragment instance instead of replacing it.
        assertSame(home, section())
        // Home comes last, so the loop also checks that returning to Home after the other sections
        // shows HomeFragment again.
        for ((item, section) in listOf(
            R.id.menu_catalog to CatalogFragment::class.java,
            R.id.menu_search to SearchFragment::class.java,
            R.id.menu_info to InfoFragment::class.java,
            R.id.menu_home to HomeFragment::class.java
        )) {
            navigation.selectedItemId = item
            idleMain(1)
            assertEquals(section, section().javaClass)
        }
    }

    @Test
    fun homeShowsBannersAndBothCategoryPages() {
        val pager = main.findViewById<CustomPager>(R.id.homeViewPager)
        assertEquals(listOf("PDFs", "Videos"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        // There are two banners, each a screen-wide ImageView added by HomeFragment.
        assertEquals(2, main.findViewById<LinearLayout>(R.id.homeBannerContainer).childCount)
        // Texts from both pages are collected together: the category headers and their items.
        val texts = textsOf(pager)
        assertTrue(texts.toString(), texts.containsAll(listOf("Manuals", "Driver Manual", "Brochures", "City Delivery")))
        assertTrue(texts.toString(), texts.containsAll(listOf("Driving", "Brake Check", "Workshop", "Tyre Rotation")))
    }

    @Test
    fun rebindingACategoryRowKeepsItsItems() {
        for (page in 0..1) {
            val categories = categoriesOfPage(page)
            @Suppress("UNCHECKED_CAST")
            val adapter = categories.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val row = categories.findViewHolderForAdapterPosition(0)!!
            // Binds row 0 a second time; 2 items afterwards means the content list was neither
            // emptied nor doubled to 4.
            adapter.bindViewHolder(row, 0)
            assertEquals(2, row.itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter!!.itemCount)
        }
    }

    @Test
    fun pdfTapOpensItsDetails() {
        tapFirstItemOfPage(0)

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ContentPDFDetailsActivity::class.java.name, intent.component!!.className)
        // Item 0 of the first PDF category carries the "Driver Manual" content.
        assertEquals("Driver Manual", intent.getParcelableExtra<ContentPDF>("content")!!.name)
    }

    @Test
    fun videoTapOpensDetailsOrPlaysTheStoredFile() {
        tapFirstItemOfPage(1)
        val details = shadowOf(main).nextStartedActivity
        assertEquals(ContentVIDEODetailsActivity::class.java.name, details.component!!.className)
        assertEquals("Brake Check", details.getParcelableExtra<ContentVIDEO>("content")!!.name)

        // Writing brake-check.mp4 into the download directory turns the next tap on the same item
        // into local playback.
        val stored = File(FileUtils.getPath(main) + "brake-check.mp4").apply { writeText("video") }
        tapFirstItemOfPage(1)
        // The first read already consumed the details intent, so this one is the player's.
        val player = shadowOf(main).nextStartedActivity
        assertEquals(ExoPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(stored.path, player.getStringExtra("path_to_content"))
        assertEquals("Brake Check", player.getStringExtra("name_of_content"))
    }

    @Test
    fun infoLoadsItsPageAndHidesTheProgressWhenFinished() {
        navigation.selectedItemId = R.id.menu_info
        idleMain(2)
        val webView = main.findViewById<WebView>(R.id.infoWebView)
        val shadowWebView = shadowOf(webView)
        // The info page is requested, and the progress layout stays visible until the page
        // finishes.
        assertEquals("http://info.example/", shadowWebView.lastLoadedUrl)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.infoProgressLayout).visibility)

        // Calls the screen's own WebViewClient directly, since the shadow WebView loads no real
        // page.
        shadowWebView.webViewClient.onPageFinished(webView, shadowWebView.lastLoadedUrl)
        assertEquals(View.GONE, main.findViewById<View>(R.id.infoProgressLayout).visibility)
    }
}
