/*
 * Callback for a tap on a PDF content item, given the item and a view.
 */
package br.com.garvivik.ui.main.interfaces

import android.view.View

import br.com.garvivik.model.ContentPDF

interface ContentPDFItemClickListener {
    fun onItemClick(contentPDF: ContentPDF, transitionView: View)
}
