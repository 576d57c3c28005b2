/*
 * Callback for a tap on a video content item, given the item and a view.
 */
package br.com.garvivik.ui.main.interfaces

import android.view.View

import br.com.garvivik.model.ContentVIDEO

interface ContentVIDEOItemClickListener {
    fun onItemClick(contentVIDEO: ContentVIDEO, transitionView: View)
}
