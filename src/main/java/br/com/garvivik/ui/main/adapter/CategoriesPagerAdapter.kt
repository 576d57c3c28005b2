/*
 * Supplies a pager with one category list fragment per title: page 0 holds the PDF list, page 1
 * the video list, and any later page another PDF list. The page count and titles both come from
 * contentList, so its size decides how many pages getItem is asked for. The first time a primary
 * page already has a view, the pager is asked to measure that view.
 */
package br.com.garvivik.ui.main.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import br.com.garvivik.ui.main.CategoryListFragmentForPDF
import br.com.garvivik.ui.main.CategoryListFragmentForVIDEO
import br.com.garvivik.ui.main.view.CustomPager

class CategoriesPagerAdapter(private val contentList: List<String>,
                             fm: FragmentManager,
                             behavior: Int)
    : FragmentStatePagerAdapter(fm, behavior) {

    /**
     * Set once the first primary page with a created view is measured; after that no later page
     * triggers measureCurrentView, so the pager keeps the first page's measurement.
     */
    private var hasFixedHeight = false

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> CategoryListFragmentForPDF.newInstance()
            1 -> CategoryListFragmentForVIDEO.newInstance()
            else -> CategoryListFragmentForPDF.newInstance()
        }
    }

    override fun getCount(): Int {
        return contentList.count()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return contentList[position]
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        val fragment = obj as Fragment
        // Both casts throw ClassCastException if the pager is not a CustomPager or the object is
        // not a Fragment.
        val viewPager = container as CustomPager

        // While the fragment's view is still null the flag stays false, so a later call can still
        // do the measuring.
        if (fragment.view != null && !hasFixedHeight) {
            hasFixedHeight = true
            viewPager.measureCurrentView(fragment.view)
        }
    }

}
