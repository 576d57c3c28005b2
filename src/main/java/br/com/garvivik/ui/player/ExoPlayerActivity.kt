/*
 * Plays a local media file full screen with ExoPlayer. onCreate reads the file path from the
 * intent extras and builds the player. It attaches the player to the layout's PlayerView and
 * prepares a progressive source for the file. When playback reaches the end, the activity goes
 * back the same way as the Back key. Both that path and onDestroy release the player.
 */
package br.com.garvivik.ui.player

import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.garvivik.R

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.io.File

class ExoPlayerActivity: AppCompatActivity() {

    /**
     * Set only from the TARGET_PATH extra, and onCreate reads it without a check, so callers must
     * always supply that extra.
     */
    private lateinit var pathToContent: String
    /**
     * Starts as the app name and is replaced when the intent carries TARGET_NAME.
     */
    private lateinit var name: String

    private lateinit var player: SimpleExoPlayer

    /**
     * Extra keys that callers put in the launching intent.
     */
    public companion object {
        const val TARGET_PATH = "path_to_content"
        const val TARGET_NAME = "name_of_content"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exoplayer)

        injectExtras()

        player = SimpleExoPlayer.Builder(this).build()

        val playerView = findViewById<PlayerView>(R.id.playerView)
        playerView.player = player

        // Set before prepare, so playback starts as soon as the source has buffered.
        player.playWhenReady = true

        val userAgent = Util.getUserAgent(this, getString(R.string.app_name))

        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        val mediaSource : MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(pathToContent)))

        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Other state changes are ignored; reaching the end closes the screen through
                // onBackPressed, which also releases the player.
                if (playbackState == Player.STATE_ENDED) {
                    onBackPressed()
                }
            }
        })

        player.prepare(mediaSource)

    }

    private fun injectExtras() {
        val extras = intent.extras

        name = getString(R.string.app_name)

        if (extras != null) {
            if (extras.containsKey(TARGET_PATH))
                // The !! throws if the key is present but mapped to null.
                pathToContent = extras.getString(TARGET_PATH)!!

            if (extras.containsKey(TARGET_NAME))
                name = extras.getString(TARGET_NAME)!!

        }

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Release comes before super so that playback stops before the activity finishes.
        player.release()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also frees the player when the activity goes away without Back, e.g. on rotation.
        player.release()
    }

}
