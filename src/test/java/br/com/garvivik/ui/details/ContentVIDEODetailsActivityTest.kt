/*
 * Tests the video details screen's two buttons. Watch now hands the YouTube URL to the YouTube
 * player. Watch later downloads the file from a local FileServer and plays the stored copy. Each
 * test starts the screen with a ContentVIDEO under the "content" extra and clicks one button right
 * after setup. Download tests then idle in real time until the outcome shows, including a failure
 * and the screen being destroyed mid-download.
 */
package br.com.garvivik.ui.details

import android.content.Intent
import android.view.View
import android.widget.TextView
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.FileServer
import br.com.garvivik.R
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.player.ExoPlayerActivity
import br.com.garvivik.ui.player.YoutubePlayerActivity
import br.com.garvivik.utils.FileUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ContentVIDEODetailsActivityTest {

    private val youtubeUrl = "https://www.youtube.com/watch?v=abc123"

    private fun startAndClick(fileUrl: String, button: Int) = controllerAfterClick(fileUrl, button).get()

    private fun controllerAfterClick(fileUrl: String, button: Int): ActivityController<ContentVIDEODetailsActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ContentVIDEODetailsActivity::class.java)
            .putExtra("content", ContentVIDEO("Clip", fileUrl, "", youtubeUrl))
        return Robolectric.buildActivity(ContentVIDEODetailsActivity::class.java, intent).setup()
            .also { it.get().findViewById<View>(button).performClick() }
    }

    /** Idles the main looper in real time until done() holds, at most ~10 s. */
    private fun waitFor(done: () -> Boolean) = repeat(200) { if (!done()) idleMain(1) }

    @Test
    fun watchNowOpensYoutubePlayer() {
        // A bare file name is enough here, because watch now uses only the YouTube URL.
        val activity = startAndClick("clip.mp4", R.id.watchNowContainer)

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubePlayerActivity::class.java.name, next.component!!.className)
        assertEquals(youtubeUrl, next.getStringExtra("path_to_content"))
        assertEquals("Clip", next.getStringExtra("name_of_content"))
    }

    @Test
    fun watchLaterDownloadsThenPlaysLocally() {
        // Bytes 0 to 127 and then -128 to -1, repeating, so a reordered or truncated copy fails
        // the byte comparison.
        val body = ByteArray(4096) { it.toByte() }
        FileServer(mapOf("/videos/clip.mp4" to body)).use { server ->
            val activity = startAndClick(server.url("/videos/clip.mp4"), R.id.watchLaterContainer)
            // peek leaves the intent in place for nextStartedActivity to take below.
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }

            val next = shadowOf(activity).nextStartedActivity
            val path = FileUtils.getPath(activity) + "clip.mp4"
            assertEquals(ExoPlayerActivity::class.java.name, next.component!!.className)
            assertEquals(path, next.getStringExtra("path_to_content"))
            assertArrayEquals(body, File(path).readBytes())
            // The screen reports 100% and finishes itself once the player starts.
            assertEquals("100%", activity.findViewById<TextView>(R.id.detailsPercentTextView).text.toString())
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun watchLaterFailureShowsErrorAndDetails() {
        // With no files served, the request gets a 404.
        FileServer(emptyMap()).use { server ->
            val activity = startAndClick(server.url("/missing.mp4"), R.id.watchLaterContainer)
            waitFor { ShadowToast.getTextOfLatestToast() != null }

            assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast())
            // After the failure the details reappear and the download progress is hidden.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.detailsContainer).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.detailsDownloadContainer).visibility)
        }
    }

    @Test
    fun downloadEndingAfterTheScreenIsDestroyedStartsNoPlayer() {
        FileServer(mapOf("/videos/clip.mp4" to ByteArray(4096)), 500).use { server ->
            val controller = controllerAfterClick(server.url("/videos/clip.mp4"), R.id.watchLaterContainer)
            // Destroys the screen while the server pauses 500 ms between the two halves.
            controller.pause().stop().destroy()
            val stored = File(FileUtils.getPath(controller.get()) + "clip.mp4")
            waitFor { stored.exists() }
            // A few more rounds give any post-download step time to try starting a player.
            idleMain(5)

            assertTrue(stored.exists())
            assertNull(shadowOf(controller.get()).nextStartedActivity)
        }
    }
}
