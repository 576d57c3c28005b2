/*
 * Tests that the player screen prepares the stored file passed in its extras, finishes when
 * playback ends, and releases the player when destroyed. Each test writes 4096 zero bytes as
 * clip.mp4 in the download directory and builds the activity with setup(). Private player state is
 * read by reflection through field.
 */
package br.com.garvivik.ui.player

import android.content.Intent
import android.net.Uri
import br.com.garvivik.R
import br.com.garvivik.utils.FileUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExoPlayerActivityTest {

    /**
     * Reads a field declared on the object's own class, not an inherited one, and fails if the
     * value is null.
     */
    private fun Any.field(name: String): Any = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!

    private val context = RuntimeEnvironment.getApplication()
    private val file = File(FileUtils.getPath(context), "clip.mp4").apply { writeBytes(ByteArray(4096)) }
    private val controller = Robolectric.buildActivity(ExoPlayerActivity::class.java, Intent(context, ExoPlayerActivity::class.java)
        .putExtra("path_to_content", file.path).putExtra("name_of_content", "Clip")).setup()

    @Test
    fun preparesStoredFileAndLeavesWhenPlaybackEnds() {
        val activity = controller.get()

        val player = activity.findViewById<PlayerView>(R.id.playerView).player!!
        assertEquals(Uri.fromFile(file), player.currentMediaItem!!.playbackProperties!!.uri)
        // Prepared: it buffers, or (a bare byte file being no video) it already failed on the file.
        assertTrue(player.playbackState != Player.STATE_IDLE || player.playerError != null)

        // The activity's listener: SimpleExoPlayer.player.listeners (a ListenerSet) holders.
        val holders = player.field("player").field("listeners").field("listeners") as Iterable<*>
        // single requires exactly one listener whose class is the activity or a class nested in
        // it.
        val listener = holders.map { it!!.field("listener") }
            .single { it.javaClass.name.startsWith(ExoPlayerActivity::class.java.name) } as Player.EventListener
        // Signals the end of playback by calling the listener directly, without real playback.
        listener.onPlayerStateChanged(true, Player.STATE_ENDED)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun destroyedWithoutBackReleasesThePlayer() {
        val player = controller.get().findViewById<PlayerView>(R.id.playerView).player!!
        // The screen is destroyed without a back press, so the release has to come from the
        // destroy path.
        controller.pause().stop().destroy()
        assertTrue(player.field("playerReleased") as Boolean)
    }
}
