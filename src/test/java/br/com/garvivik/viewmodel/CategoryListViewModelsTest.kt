/*
 * Checks the PDF and video category view models against a FirebaseDatabase that reads the JSON
 * document named by a system property. The first test points that property at its own JSON and
 * restores it in finally. The second reads the default sample document, which the expected counts
 * and names depend on.
 */
package br.com.garvivik.viewmodel

import androidx.lifecycle.LiveData
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.model.CategoryPDF
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CategoryListViewModelsTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Observes forever and runs ten main-looper steps so a posted delivery can arrive; returns the
     * last value seen, or null if none came. The observer is never removed.
     */
    private fun <T> valueOf(liveData: LiveData<T>): T? {
        var value: T? = null
        liveData.observeForever { value = it }
        idleMain(10)
        return value
    }

    @Test
    fun categoriesAreFilledFromTheDocument() {
        val document = File.createTempFile("database", ".json")
        document.writeText(
            """{"categoryList": {"b": {"name": "Second"}, "a": {"name": "First", "contentList": [
              {"name": "One", "description": "First one", "fileUrl": "http://files.test/one.pdf"},
              {"name": "Two", "largeImageUrl": "http://files.test/two.png"}]}}}"""
        )
        val sample = System.getProperty(FirebaseDatabase.FILE_PROPERTY)
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, document.path)
        try {
            val categories: List<CategoryPDF> = valueOf(CategoryListViewModelForPDF(application).categoryLiveData)!!

            // Keys "a" and "b" are not integers, so the children are ordered by key text: First
            // before Second, though "b" comes first in the JSON.
            assertEquals(listOf("First", "Second"), categories.map { it.name })
            val (one, two) = categories[0].contentList
            // The missing largeImageUrl and description read as "" because getValue keeps the
            // model's constructor defaults for absent fields.
            assertEquals(listOf("One", "First one", "http://files.test/one.pdf", ""),
                listOf(one.name, one.description, one.fileUrl, one.largeImageUrl))
            assertEquals(listOf("Two", "", "http://files.test/two.png"), listOf(two.name, two.description, two.largeImageUrl))
            assertEquals(0, categories[1].contentList.size)
        } finally {
            System.setProperty(FirebaseDatabase.FILE_PROPERTY, sample)
        }
    }

    @Test
    fun pdfsMatchNameOrDescriptionAndVideosNameOnly() {
        val pdfs = CategoryListViewModelForPDF(application)
        val videos = CategoryListViewModelForVIDEO(application)

        assertEquals(4, valueOf(pdfs.getCategoryByQuery(""))!!.size)
        assertEquals(listOf("Long Haul"), valueOf(pdfs.getCategoryByQuery("CABS"))!!.map { it.name })
        assertEquals(listOf("Maintenance Guide"), valueOf(pdfs.getCategoryByQuery("guide"))!!.map { it.name })
        assertEquals(listOf("Brake Check"), valueOf(videos.getCategoryByQuery("brake"))!!.map { it.name })
        assertEquals(emptyList<Any>(), valueOf(videos.getCategoryByQuery("youtube"))!!)
    }
}
