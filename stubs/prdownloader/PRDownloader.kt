/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves; it holds only the
 * members the app calls. A request is an HTTP GET of the URL into dirPath/fileName on a thread of
 * its own; its listeners are called on the main thread.
 */
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

class Progress(val currentBytes: Long, val totalBytes: Long)

/**
 * Error here carries only a message; PRDownloader's Error also tells server errors from connection
 * errors.
 */
class Error(val message: String?)

fun interface OnStartOrResumeListener {
    fun onStartOrResume()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

object PRDownloader {

    private val ids = AtomicInteger()
    internal val running = mutableMapOf<Int, DownloadRequest>()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, File(dirPath, fileName))

    /**
     * Stops every running request; each calls its cancel listener and leaves no file behind.
     */
    fun cancelAll() {
        synchronized(running) { running.values.toList().also { running.clear() } }.forEach { it.cancel() }
    }

    internal fun nextId() = ids.incrementAndGet()
}

class DownloadRequestBuilder internal constructor(private val url: String, private val file: File) {
    fun build() = DownloadRequest(url, file)
}

class DownloadRequest internal constructor(private val url: String, private val file: File) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var onStartOrResumeListener: OnStartOrResumeListener? = null
    private var onCancelListener: OnCancelListener? = null
    private var onProgressListener: OnProgressListener? = null
    @Volatile
    private var cancelled = false

    fun setOnStartOrResumeListener(listener: OnStartOrResumeListener) = apply { onStartOrResumeListener = listener }

    fun setOnCancelListener(listener: OnCancelListener) = apply { onCancelListener = listener }

    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgressListener = listener }

    fun start(listener: OnDownloadListener): Int {
        // Ids here simply count up, so the same URL, folder and name get a new id each time, while
        // PRDownloader derives the id from those three values.
        val id = PRDownloader.nextId()
        synchronized(PRDownloader.running) { PRDownloader.running[id] = this }
        Thread {
            onMain { onStartOrResumeListener?.onStartOrResume() }
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                if (connection.responseCode !in 200..299) {
                    throw IllegalStateException("HTTP ${connection.responseCode} for $url")
                }
                val totalBytes = connection.contentLengthLong
                file.parentFile?.mkdirs()
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var currentBytes = 0L
                        while (!cancelled) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            currentBytes += read
                            val progress = Progress(currentBytes, totalBytes)
                            onMain { onProgressListener?.onProgress(progress) }
                        }
                    }
                }
                if (cancelled) file.delete() else onMain { listener.onDownloadComplete() }
            } catch (e: Exception) {
                file.delete()
                onMain { listener.onError(Error(e.message)) }
            } finally {
                synchronized(PRDownloader.running) { PRDownloader.running.remove(id) }
            }
        }.start()
        return id
    }

    internal fun cancel() {
        cancelled = true
        mainHandler.post { onCancelListener?.onCancel() }
    }

    /**
     * Nothing but the cancel listener is called once the request is cancelled.
     */
    private fun onMain(action: () -> Unit) {
        mainHandler.post { if (!cancelled) action() }
    }
}
