/*
 * Maps a menu item id to a SectionMenu holding the item's localized title and a supplier that
 * calls the matching screen's newInstance. No fragment is built here, only later, when getFragment
 * invokes the supplier.
 */
package br.com.garvivik.sections

import android.content.Context
import androidx.fragment.app.Fragment
import br.com.garvivik.R
import br.com.garvivik.ui.main.CatalogFragment
import br.com.garvivik.ui.main.HomeFragment
import br.com.garvivik.ui.main.InfoFragment
import br.com.garvivik.ui.main.SearchFragment
import br.com.garvivik.utils.SimpleSupplier

class SectionMenuManager {

    companion object {
        fun toSectionMenu(context: Context, sectionMenuId: Int): SectionMenu {
            // The branches map the home, catalog and search ids to their own screens.
            return when (sectionMenuId) {

                R.id.menu_home -> {
                    SectionMenu(context.getString(R.string.menu_home),
                        object : SimpleSupplier<Fragment> {
                            override fun get() = HomeFragment.newInstance()
                        })
                }

                R.id.menu_catalog -> {
                    SectionMenu(context.getString(R.string.menu_catalog),
                        object : SimpleSupplier<Fragment> {
                            override fun get() = CatalogFragment.newInstance()
                        })
                }

                R.id.menu_search -> {
                    SectionMenu(context.getString(R.string.menu_search),
                        object : SimpleSupplier<Fragment> {
                            override fun get() = SearchFragment.newInstance()
                        })
                }

                else -> {
                    // Any other id, including an unknown one, falls through to the info section.
                    // So this method never throws for an unexpected id, and every result has a
                    // non-null supplier.
                    SectionMenu(context.getString(R.string.menu_info),
                        object : SimpleSupplier<Fragment> {
                            override fun get() = InfoFragment.newInstance()
                        })
                }

            }
        }
    }

}
