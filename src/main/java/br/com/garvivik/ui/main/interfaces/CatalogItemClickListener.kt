/*
 * Callback for a tap on a catalog item, given the item and its view.
 */
package br.com.garvivik.ui.main.interfaces

import android.view.View

import br.com.garvivik.model.CatalogItem

interface CatalogItemClickListener {
    fun onItemClick(catalogItem: CatalogItem, view: View)
}
