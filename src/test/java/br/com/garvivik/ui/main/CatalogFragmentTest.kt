/*
 * Tests the catalog section in three areas: CatalogPolicy's list of colour entries built from
 * drawable resources, the first entry's large image and thumbnails, and switching images by
 * thumbnail or by colour. Each test gets a fresh MainActivity, switched to the catalog through the
 * bottom navigation and idled for about half a second.
 */
package br.com.garvivik.ui.main

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.R
import br.com.garvivik.policy.CatalogPolicy
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CatalogFragmentTest {

    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        findViewById<BottomNavigationView>(R.id.mainBottomNavigation).selectedItemId = R.id.menu_catalog
        idleMain(10)
    }

    private fun image(id: Int) = main.findViewById<ImageView>(id)

    /**
     * Robolectric records which resource id a drawable was inflated from.
     */
    private fun shownResource(id: Int) = shadowOf(image(id).drawable).createdFromResId

    private fun thumbnailVisibilities() =
        listOf(R.id.catalogSmallImageView01, R.id.catalogSmallImageView02, R.id.catalogSmallImageView03).map { image(it).visibility }

    @Test
    fun entriesComeInIndexOrderUpToTheFirstMissingIndex() {
        val items = CatalogPolicy.catalogListItems(RuntimeEnvironment.getApplication())

        // Only indexes 0 and 1 exist, so the list stops at the first missing index, 2.
        assertEquals(listOf(0, 1), items.map { it.index })
        assertEquals(listOf(R.drawable.caminhao_cor_0, R.drawable.caminhao_cor_1), items.map { it.colorResource })
        assertEquals(listOf(R.drawable.caminhao_thumb_0_3, R.drawable.caminhao_0_3), listOf(items[0].thumb3Resource, items[0].image3Resource))
        // Entry 1 has its first large image but no second thumbnail or image, and each missing one
        // is reported as 0.
        assertEquals(listOf(R.drawable.caminhao_1_1, 0, 0), listOf(items[1].image1Resource, items[1].thumb2Resource, items[1].image2Resource))
    }

    @Test
    fun startShowsEntryZeroAndAThumbnailTapSwapsTheLargeImage() {
        assertEquals(View.GONE, main.findViewById<View>(R.id.infoProgressLayout).visibility)
        assertEquals(R.drawable.caminhao_0_1, shownResource(R.id.catalogLargeImageView))
        assertEquals(List(3) { View.VISIBLE }, thumbnailVisibilities())
        assertEquals(R.drawable.caminhao_thumb_0_3, shownResource(R.id.catalogSmallImageView03))

        // A tap on the second thumbnail shows entry 0's second large image.
        image(R.id.catalogSmallImageView02).performClick()
        assertEquals(R.drawable.caminhao_0_2, shownResource(R.id.catalogLargeImageView))
    }

    @Test
    fun tapOnAnotherColourRevealsItsImages() {
        main.findViewById<RecyclerView>(R.id.catalogColorRecyclerView).getChildAt(1).performClick()
        // Each round sleeps 25 ms and advances the looper clock by 100 ms, about 4 s of looper
        // time in all, so the change can settle.
        repeat(40) {
            Thread.sleep(25)
            shadowOf(main.mainLooper).idleFor(Duration.ofMillis(100))
        }

        assertEquals(R.drawable.caminhao_1_1, shownResource(R.id.catalogLargeImageView))
        // Entry 1 shows none of the three thumbnails.
        assertEquals(List(3) { View.GONE }, thumbnailVisibilities())
    }
}
