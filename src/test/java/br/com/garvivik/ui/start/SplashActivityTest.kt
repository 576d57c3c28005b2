/*
 * Tests the splash screen against a FirebaseDatabase that reads the JSON document named by a
 * system property; restoreDocument puts back the path read when the test instance was made, since
 * the first test points the property at a temporary file.
 */
package br.com.garvivik.ui.start

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import br.com.garvivik.AppStartTest.Companion.idleMain
import br.com.garvivik.AppStartTest.Companion.waitForSplash
import br.com.garvivik.ui.main.MainActivity
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val sample = System.getProperty(FirebaseDatabase.FILE_PROPERTY)

    @After
    fun restoreDocument() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, sample)
    }

    @Test
    fun withoutDocumentShowsSyncErrorWhoseOkReachesMainOnceTheDocumentIsWritten() {
        // Deleting the new temp file leaves a path that cannot be read, so the database reports
        // onCancelled instead of data.
        val document = File.createTempFile("database", ".json").apply { delete() }
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, document.path)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertNull(waitForSplash(splash))
        // The document is written before the neutral button is clicked, so whatever the button
        // triggers can already read it.
        document.writeText(File(sample).readText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        assertEquals(MainActivity::class.java.name, waitForSplash(splash)?.component?.className)
        document.delete()
    }

    @Test
    fun leavingBeforeTheDelayEndsShowsAndStartsNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleMain(5)
        // Destroying after five looper steps, then running fifty more, lets any work already
        // posted run; none of it may start an activity or show a dialog.
        splash.pause().stop().destroy()
        idleMain(50)

        assertNull(shadowOf(splash.get()).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
