/*
 * Static helpers that read a text asset, build paths inside the app's private "pdfs" directory and
 * derive file names from URLs. isFileExists joins getPath with getNameFromUrl, so a file counts as
 * downloaded only if it sits in that directory under the URL's last path segment.
 */
package br.com.garvivik.utils

import android.content.Context
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.model.ContentVIDEO
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class FileUtils {

    companion object {
        @Throws(IOException::class)
        fun readJsonFromAssetsFile(context: Context, fileName: String): String {
            val reader = BufferedReader(InputStreamReader(context.assets.open(fileName)))
            return try {
                val sb = StringBuilder()
                var line: String? = reader.readLine()

                while (line != null) {
                    // A separator is added after every line, including the last one, so the result
                    // always ends with one and the original line endings are normalised.
                    sb.append(line).append(System.getProperty("line.separator"))
                    line = reader.readLine()
                }
                sb.toString()
            } finally {
                // The reader is closed even when a read throws, but an IOException from open is
                // thrown before the try block.
                reader.close()
            }
        }

        /**
         * Used as base path for save PDFs on internal app storage
         */
        fun getPath(context: Context): String {
            // getDir creates the directory if it is missing, and the trailing slash lets callers
            // append a bare file name.
            return context.getDir("pdfs", Context.MODE_PRIVATE).absolutePath + "/"
        }

        /**
         * For "a/b/doc.pdf" this gives "doc.pdf", and a string with no slash is returned whole
         * because lastIndexOf returns -1.
         */
        fun getNameFromUrl(url: String) = url.substring(url.lastIndexOf('/') + 1, url.length)

        fun getNameWithoutExtensionFromUrl(url: String): String = getNameFromUrl(url).let {
            // The name must contain a dot. Only the last extension is removed, so "doc.tar.gz"
            // gives "doc.tar".
            it.substring(0, it.lastIndexOf('.'))
        }

        /**
         * This check if file already exists into local internal path
         */
        fun isFileExists(context: Context, contentPDF: ContentPDF): Boolean =
            File(getPath(context) + getNameFromUrl(contentPDF.fileUrl)).exists()

        /**
         * This check if video already exists into local internal path
         */
        fun isFileExists(context: Context, contentVIDEO: ContentVIDEO): Boolean =
            File(getPath(context) + getNameFromUrl(contentVIDEO.fileUrl)).exists()
    }
}
