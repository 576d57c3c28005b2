/*
 * Pairs a menu title with an optional fragment supplier, and each getFragment call invokes that
 * supplier again.
 */
package br.com.garvivik.sections

import androidx.fragment.app.Fragment
import br.com.garvivik.utils.SimpleSupplier

class SectionMenu(val name: String,
                  val fragment: SimpleSupplier<Fragment>?) {

    fun getFragment(): Fragment? {
        return fragment?.get()
    }

    fun hasFragment(): Boolean {
        return fragment != null
    }

}
