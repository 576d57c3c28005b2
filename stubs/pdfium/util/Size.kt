/*
 * Part of the pdfium stand-in (see ../PdfiumCore.kt): the page sizes the viewer reads.
 */
package com.shockwave.pdfium.util

class Size(val width: Int, val height: Int)

class SizeF(val width: Float, val height: Float)
