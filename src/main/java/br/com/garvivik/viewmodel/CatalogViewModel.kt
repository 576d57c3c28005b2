/*
 * Holds the catalog list that CatalogPolicy builds once at creation and serves items by position.
 */
package br.com.garvivik.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import br.com.garvivik.model.CatalogItem
import br.com.garvivik.policy.CatalogPolicy

class CatalogViewModel(application: Application) : AndroidViewModel(application) {

    val catalogItemList: List<CatalogItem> = CatalogPolicy.catalogListItems(getApplication<Application>().applicationContext)

    fun getCatalogItemByIndex(index: Int): CatalogItem {
        // An index outside 0 until size throws IndexOutOfBoundsException.
        return catalogItemList[index]
    }



}
