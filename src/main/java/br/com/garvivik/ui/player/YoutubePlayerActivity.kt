/*
 * Plays a YouTube video whose URL arrives as an intent extra, using an embedded YouTubePlayerView.
 * onCreate reads the extras first. It then registers the view as a lifecycle observer and adds a
 * listener. That listener loads the video once the player is ready and goes back when the video
 * ends. onDestroy releases the view. pathToContent must be set before onReady fires, because the
 * video id is derived from it there.
 */
package br.com.garvivik.ui.player

import android.os.Bundle

import br.com.garvivik.R
import br.com.garvivik.ui.BaseActivity

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerActivity: BaseActivity() {

    private lateinit var pathToContent: String
    private lateinit var name: String

    companion object {
        const val TARGET_PATH = "path_to_content"
        const val TARGET_NAME = "name_of_content"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        injectExtras()

        // Registering the view as an observer lets it receive the activity's lifecycle events.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtubePlayerView))

        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            // Runs after the embedded player has finished initialising, so loadVideo can only be
            // called from here or later.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Takes everything after the last "v=": ".../watch?v=abc123" gives "abc123". With
                // no "v=", as in the short link "https://youtu.be/abc123", it takes what follows the
                // last "/".
                val id = pathToContent.substringAfterLast("v=", pathToContent.substringAfterLast('/'))
                // Starts playback at 0 seconds.
                youTubePlayer.loadVideo(id, 0f)
            }

            override fun onStateChange(
                youTubePlayer: YouTubePlayer,
                state: PlayerConstants.PlayerState
            ) {
                // The end of the video closes the screen as if Back were pressed.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    onBackPressed()
                }
            }
        })

    }

    private fun injectExtras() {
        val extras = intent.extras

        name = getString(R.string.app_name)

        if (extras != null) {
            if (extras.containsKey(TARGET_PATH))
                // The !! throws if the key maps to null; without the key, pathToContent stays
                // uninitialised and onReady fails when it reads it.
                pathToContent = extras.getString(TARGET_PATH)!!

            if (extras.containsKey(TARGET_NAME))
                name = extras.getString(TARGET_NAME)!!

        }

    }

    public override fun onDestroy() {
        super.onDestroy()

        // Frees the embedded player after the activity is destroyed.
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).release()
    }

}
