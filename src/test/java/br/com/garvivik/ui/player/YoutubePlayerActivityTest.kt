/*
 * Drives YoutubePlayerActivity under Robolectric with no network. start launches it with a link
 * extra, walks the view tree under youtubePlayerView to the bridge, and picks the one listener
 * whose class belongs to the activity. The tests then call that listener by hand with a proxy
 * player that records every call into calls. Each assertion therefore checks the exact method name
 * and arguments the activity sent.
 */
package br.com.garvivik.ui.player

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import br.com.garvivik.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge.YouTubePlayerBridgeCallbacks
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class YoutubePlayerActivityTest {

    /** The player's WebView, which holds the registered listeners. */
    private fun bridgeIn(view: View): YouTubePlayerBridgeCallbacks? = view as? YouTubePlayerBridgeCallbacks
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bridgeIn(g.getChildAt(it)) } }

    // YouTube cannot be reached: the activity's listener gets a player that records calls.
    private val calls = mutableListOf<List<Any?>>()
    private val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, method, args ->
        calls.add(listOf(method.name) + args.orEmpty())
        // Methods returning primitive boolean get false, because a null there could not be
        // unboxed; all others get null.
        if (method.returnType == java.lang.Boolean.TYPE) false else null
    } as YouTubePlayer

    private fun start(link: String): Pair<YoutubePlayerActivity, YouTubePlayerListener> {
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity::class.java)
            .putExtra("path_to_content", link).putExtra("name_of_content", "Clip")
        val activity = Robolectric.buildActivity(YoutubePlayerActivity::class.java, intent).setup().get()
        // The !! fails if no view implements the bridge callbacks, and single fails unless exactly
        // one listener's class name starts with the activity's name, which also covers its nested
        // and lambda classes.
        return activity to bridgeIn(activity.findViewById(R.id.youtubePlayerView))!!.listeners
            .single { it.javaClass.name.startsWith(YoutubePlayerActivity::class.java.name) }
    }

    @Test
    fun loadsIdAfterLastVAndLeavesWhenEnded() {
        val (activity, listener) = start("https://www.youtube.com/watch?v=abc123")

        listener.onReady(player)
        // Exactly one call is expected: loadVideo with the id and a start time of 0f.
        assertEquals(listOf(listOf("loadVideo", "abc123", 0f)), calls)
        listener.onStateChange(player, PlayerConstants.PlayerState.ENDED)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shortLinkLoadsIdAfterLastSlash() {
        start("https://youtu.be/abc123").second.onReady(player)
        assertEquals(listOf(listOf("loadVideo", "abc123", 0f)), calls)
    }
}
