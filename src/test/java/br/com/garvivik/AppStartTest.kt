package br.com.garvivik

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.garvivik.ui.main.HomeFragment
import br.com.garvivik.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app from its launcher activity with the database document the build names, lets the
 * splash finish, and prints the screen it reached with the texts it shows. The README's start
 * command runs this class alone.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherReachesMainWithHome() {
        val context = RuntimeEnvironment.getApplication()
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launchIntent.component!!.className) as Class<out Activity>
        val splash = Robolectric.buildActivity(launcher, launchIntent).setup().get()

        val next = waitForSplash(splash)
        if (next == null) {
            println("Screen: ${splash.javaClass.simpleName}, dialog: ${textsOf(ShadowDialog.getLatestDialog().window!!.decorView)}")
        }
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idleMain(20)

        val home = (main as MainActivity).supportFragmentManager.findFragmentById(R.id.fragmentWrapper)
        println("Screen: ${main.javaClass.simpleName}, section: ${home?.javaClass?.simpleName}")
        println("Texts: ${textsOf(main.window.decorView)}")
        assertTrue(home is HomeFragment)
    }

    companion object {
        /** Runs the main looper for a while, in real time, so coroutine delays can pass. */
        fun idleMain(rounds: Int) = repeat(rounds) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** Waits for the splash to start the next screen (returned) or to show a dialog (null). */
        fun waitForSplash(splash: Activity): Intent? {
            repeat(200) {
                idleMain(1)
                shadowOf(splash).nextStartedActivity?.let { return it }
                if (ShadowDialog.getLatestDialog()?.isShowing == true) return null
            }
            return null
        }

        fun textsOf(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
