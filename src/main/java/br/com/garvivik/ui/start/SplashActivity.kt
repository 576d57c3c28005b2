/*
 * Shows a splash layout, waits a fixed delay, then opens the main screen if the category data has
 * arrived, or shows an error dialog whose button restarts the wait. An observer on the view
 * model's LiveData sets a flag, and a coroutine started by checkData reads that flag on the main
 * thread after the delay. onDestroy cancels the pending job and detaches the observers.
 */
package br.com.garvivik.ui.start

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.garvivik.R
import br.com.garvivik.ui.BaseActivity
import br.com.garvivik.ui.main.MainActivity
import br.com.garvivik.viewmodel.CategoryListViewModelForPDF
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {

    private lateinit var categoryViewModelForPDF: CategoryListViewModelForPDF

    /**
     * Only the observer sets this, and nothing resets it, so once any value has been emitted every
     * later check succeeds.
     */
    private var isDataExists: Boolean = false

    /**
     * Each retry replaces this, so onDestroy cancels only the most recent wait.
     */
    private var checkDataJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // ViewModel instantiated just for check if the data inicialization was ok
        categoryViewModelForPDF = ViewModelProviders.of(this)[CategoryListViewModelForPDF::class.java]
        categoryViewModelForPDF.categoryLiveData.observe(this, Observer {
            isDataExists = true
        })

        checkData()
    }

    // Waits for the splash time, then checks whether the data has been loaded; onDestroy cancels it
    private fun checkData(): Job = GlobalScope.launch {
        delay(SPLASH_TIME)
        // Change to Main UI thread
        withContext(Dispatchers.Main) {
            // Showing a dialog and starting an activity must happen on the main thread.
            isDataInitialized()
        }
    }.also { checkDataJob = it }

    private fun isDataInitialized() {
        if (isDataExists) {
            goToMainActivity()
        } else {
            // Pressing OK calls checkData again, so the wait repeats every SPLASH_TIME until the
            // data arrives.
            AlertDialog.Builder(this)
                .setTitle(R.string.error_sync_title)
                .setMessage(R.string.error_sync_msg)
                .setNeutralButton(R.string.ok) { _, _ ->
                    checkData()
                }
                .show()
        }
    }

    private fun goToMainActivity() {
        val goToMainIntent = Intent(this, MainActivity::class.java)
        startActivity(goToMainIntent)
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        checkDataJob?.cancel()
        categoryViewModelForPDF.categoryLiveData.removeObservers { lifecycle }
    }

    companion object {
        /**
         * The delay is in milliseconds, so the wait is two seconds.
         */
        const val SPLASH_TIME: Long = 2000
    }

}
