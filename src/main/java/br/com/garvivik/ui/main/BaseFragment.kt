/*
 * Base for fragments whose view is a single inflated layout, with each subclass supplying only the
 * layout id.
 */
package br.com.garvivik.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates the layout that each section names in getLayout.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayout(): Int

    /**
     * Passing false leaves attaching the view to the fragment manager, which adds it to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayout(), container, false)
}
