/*
 * Stand-in for the pdfium renderer (com.github.mhiew:pdfium-android, package com.shockwave.pdfium),
 * which ships only Android native libraries and so cannot run on this host. It holds only the
 * members that android-pdf-viewer calls: the page count and page sizes (in points) come from the
 * file through PDFBox; pages are left blank, a document has no links, bookmarks or metadata.
 */
@file:Suppress("UNUSED_PARAMETER")

package com.shockwave.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.util.Size
import org.apache.pdfbox.pdmodel.PDDocument
import java.io.FileInputStream

class PdfDocument internal constructor(internal val pageSizes: List<Size>) {
    class Meta
    class Bookmark
    class Link(val bounds: RectF, val destPageIdx: Int?, val uri: String?)
}

class PdfiumCore(context: Context) {

    /** Reads the file whole and closes it through the stream (ParcelFileDescriptor.close fails under Robolectric on Java 17). */
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument =
        newDocument(FileInputStream(fd.fileDescriptor).use { it.readBytes() }, password)

    fun newDocument(data: ByteArray, password: String?): PdfDocument =
        PDDocument.load(data, password ?: "").use { document ->
            PdfDocument(document.pages.map { page ->
                val (width, height) = page.cropBox.let { it.width.toInt() to it.height.toInt() }
                if (page.rotation % 180 != 0) Size(height, width) else Size(width, height)
            })
        }

    fun getPageCount(doc: PdfDocument): Int = doc.pageSizes.size

    fun getPageSize(doc: PdfDocument, index: Int): Size = doc.pageSizes[index]

    fun openPage(doc: PdfDocument, index: Int): Long = index.toLong()

    /** Draws nothing: the page stays blank. */
    fun renderPageBitmap(
        doc: PdfDocument, bitmap: Bitmap, pageIndex: Int,
        startX: Int, startY: Int, drawSizeX: Int, drawSizeY: Int, renderAnnot: Boolean
    ) = Unit

    fun getDocumentMeta(doc: PdfDocument) = PdfDocument.Meta()

    fun getTableOfContents(doc: PdfDocument): List<PdfDocument.Bookmark> = emptyList()

    fun getPageLinks(doc: PdfDocument, pageIndex: Int): List<PdfDocument.Link> = emptyList()

    fun mapRectToDevice(
        doc: PdfDocument, pageIndex: Int, startX: Int, startY: Int,
        sizeX: Int, sizeY: Int, rotate: Int, coords: RectF
    ) = RectF()

    fun closeDocument(doc: PdfDocument) = Unit
}
