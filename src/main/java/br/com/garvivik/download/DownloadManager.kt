/*
 * Downloads the file behind a PDF or video entry with PRDownloader and reports progress as an
 * Observable of percentages. Each call first cancels all running downloads. The data is written to
 * "<name without extension>.tmp" in the FileUtils path and, when complete, moved to the name taken
 * from the URL, after which the stream completes. Cancellation and download errors both end the
 * stream with a bare Throwable. The two overloads differ only in the content type whose fileUrl
 * they read.
 */
package br.com.garvivik.download

import android.content.Context
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.utils.FileUtils
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File

object DownloadManager {

    fun download(context: Context, contentPDF: ContentPDF): Observable<Long> {
        // Cancelling fires the cancel listener of any earlier download from here, so that caller's
        // stream ends with onError.
        cancelAll()
        // A PublishSubject does not replay, so a subscriber that attaches late misses earlier
        // events such as the initial 0.
        val progress: PublishSubject<Long> = PublishSubject.create()
        PRDownloader.download(
            contentPDF.fileUrl,
            FileUtils.getPath(context),
            "${FileUtils.getNameWithoutExtensionFromUrl(contentPDF.fileUrl)}.tmp"
        ).build()
            .setOnStartOrResumeListener {
                progress.onNext(0)
            }
            .setOnCancelListener {
                progress.onError(Throwable())
            }
            .setOnProgressListener {
                // Integer percentage: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, and any
                // fraction is truncated.
                progress.onNext(it.currentBytes * 100 / it.totalBytes)
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    // Directory and file name are joined with no separator, so the path from
                    // getPath must end with one.
                    val outputPath = "${FileUtils.getPath(context)}${FileUtils.getNameFromUrl(contentPDF.fileUrl)}"
                    File(outputPath).mkdirs()
                    // Clears anything already at the final name so that the rename has a free
                    // target.
                    if (File(outputPath).exists()) {
                        File(outputPath).delete()
                    }
                    val inputPath = "${FileUtils.getPath(context)}${FileUtils.getNameWithoutExtensionFromUrl(contentPDF.fileUrl)}.tmp"
                    File(inputPath).renameTo(File(outputPath))
                    // Removes the temporary file if it is still there after the rename.
                    File(inputPath).delete()
                    progress.onComplete()
                }

                override fun onError(error: com.downloader.Error) {
                    progress.onError(Throwable())
                }
            })

        return progress
    }

    /**
     * Same flow as the PDF overload, applied to a video entry's fileUrl.
     */
    fun download(context: Context, contentVIDEO: ContentVIDEO): Observable<Long> {
        cancelAll()
        val progress: PublishSubject<Long> = PublishSubject.create()
        PRDownloader.download(
            contentVIDEO.fileUrl,
            FileUtils.getPath(context),
            "${FileUtils.getNameWithoutExtensionFromUrl(contentVIDEO.fileUrl)}.tmp"
        ).build()
            .setOnStartOrResumeListener {
                progress.onNext(0)
            }
            .setOnCancelListener {
                progress.onError(Throwable())
            }
            .setOnProgressListener {
                progress.onNext(it.currentBytes * 100 / it.totalBytes)
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    val outputPath = "${FileUtils.getPath(context)}${FileUtils.getNameFromUrl(contentVIDEO.fileUrl)}"
                    File(outputPath).mkdirs()
                    if (File(outputPath).exists()) {
                        File(outputPath).delete()
                    }
                    val inputPath = "${FileUtils.getPath(context)}${FileUtils.getNameWithoutExtensionFromUrl(contentVIDEO.fileUrl)}.tmp"
                    File(inputPath).renameTo(File(outputPath))
                    File(inputPath).delete()
                    progress.onComplete()
                }

                override fun onError(error: com.downloader.Error) {
                    progress.onError(Throwable())
                }
            })

        return progress
    }

    /**
     * Cancels every PRDownloader request, including ones not started by this object.
     */
    fun cancelAll() {
        PRDownloader.cancelAll()
    }
}
