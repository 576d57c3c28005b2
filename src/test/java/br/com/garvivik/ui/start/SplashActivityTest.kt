package br.com.garvivik.ui.start

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import br.com.garvivik.AppStartTest.Companion.waitForSplash
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val sample = System.getProperty(FirebaseDatabase.FILE_PROPERTY)

    @After
    fun restoreDocument() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, sample)
    }

    @Test
    fun withoutDocumentShowsSyncErrorWhoseOkChecksAgain() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "/no/such/document.json")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertNull(waitForSplash(splash))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        assertNull(waitForSplash(splash))
        val second = ShadowDialog.getLatestDialog()
        assertNotSame(dialog, second)
        assertTrue(second.isShowing)
    }
}
