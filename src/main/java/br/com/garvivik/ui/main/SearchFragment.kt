/*
 * Runs a combined search over PDF and video content and shows the matches in a three-column grid
 * with section headers. Each search clears the shared list, resets a pending counter to two and
 * asks both view models for items matching the lowercased text. Each observer adds a header string
 * plus its items, and the observer that brings the counter to zero chooses between the empty
 * layout and refreshing the adapter. Tapping a PDF opens its details screen; tapping a video plays
 * a local copy if one exists, otherwise it opens the video's details.
 */
package br.com.garvivik.ui.main

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.garvivik.R
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.details.ContentPDFDetailsActivity
import br.com.garvivik.ui.details.ContentVIDEODetailsActivity
import br.com.garvivik.ui.main.adapter.SearchContentAdapter
import br.com.garvivik.ui.main.interfaces.ContentPDFItemClickListener
import br.com.garvivik.ui.main.interfaces.ContentVIDEOItemClickListener
import br.com.garvivik.ui.player.ExoPlayerActivity
import br.com.garvivik.utils.CustomTypefaceSpan
import br.com.garvivik.utils.FileUtils
import br.com.garvivik.utils.SpaceItemDecoration
import br.com.garvivik.viewmodel.CategoryListViewModelForPDF
import br.com.garvivik.viewmodel.CategoryListViewModelForVIDEO

class SearchFragment : BaseFragment() {

    /**
     * Set once the fall-down layout animation has been scheduled; doSearch clears it, so each
     * search animates at most once.
     */
    private var shouldSkipAnimation = false

    override fun getLayout() = R.layout.fragment_search

    /**
     * Holds header strings, each followed by its ContentPDF or ContentVIDEO items, in whichever
     * order the two observers fire; cleared at the start of every search.
     */
    private var contentList: MutableList<Any> = mutableListOf()

    // Number of queries (PDF and video) still waiting for a result before the list is shown
    private var searchingItems: Int = SEARCHING_ITEMS

    private lateinit var adapter: SearchContentAdapter

    private lateinit var categoryViewModelForPDF: CategoryListViewModelForPDF
    private lateinit var categoryViewModelForVIDEO: CategoryListViewModelForVIDEO

    companion object {

        /**
         * One per view model queried in doSearch; adding or removing a source requires changing
         * this count, or the result is never shown.
         */
        const val SEARCHING_ITEMS = 2

        fun newInstance() = SearchFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning false lets the SearchView keep its default submit handling; typing alone never
        // searches because onQueryTextChange does nothing.
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                doSearch(query)
                requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextFocusChangeListener { view, hasFocus ->
            if(hasFocus) {
                // Shows the soft keyboard 200 ms after focus arrives, aimed at whichever child
                // inside the search view actually holds focus.
                view.postDelayed({
                    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view.findFocus(), 0)
                }, 200)
            }
        }

        val tv = TypedValue()

        // Resolves the theme's action bar height; the vertical spacing given to
        // SpaceItemDecoration is that height plus decoration_space_plus.
        context?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val actionBarSize = resources.getDimensionPixelSize(tv.resourceId)

        val spaceVertical: Int = actionBarSize + resources.getDimensionPixelSize(R.dimen.decoration_space_plus)

        requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).addItemDecoration(SpaceItemDecoration(spaceVertical))

        AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down).apply {
            requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).layoutAnimation = this
        }

        // Starts with an empty list; doSearch fills it through refresh once both queries have
        // answered.
        adapter = SearchContentAdapter(context!!.applicationContext,
            mutableListOf(),
            object: ContentPDFItemClickListener{
                override fun onItemClick(contentPDF: ContentPDF, transitionView: View) {
                    val intent = Intent(activity, ContentPDFDetailsActivity::class.java).apply {
                        putExtra("content", contentPDF)
                    }
                    // On Lollipop and newer, the tapped view is shared with the details screen
                    // under the transition name "image"; older versions start it without a shared
                    // element.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionView, "image")
                        startActivity(intent, options.toBundle())
                    } else {
                        startActivity(intent)
                    }
                }
            }, object : ContentVIDEOItemClickListener{
                override fun onItemClick(contentVIDEO: ContentVIDEO, transitionView: View) {
                    // A local copy is looked for at FileUtils.getPath plus the file name taken
                    // from fileUrl; the same path is handed to the player.
                    if (FileUtils.isFileExists(context!!, contentVIDEO)) {
                        startActivity(Intent(context!!, ExoPlayerActivity::class.java).apply {
                            putExtra("path_to_content", FileUtils.getPath(context!!) + FileUtils.getNameFromUrl(contentVIDEO.fileUrl))
                            putExtra("name_of_content", contentVIDEO.name)
                        })
                    } else {
                        startActivity(Intent(activity, ContentVIDEODetailsActivity::class.java).apply {
                            putExtra("content", contentVIDEO)
                        })
                    }
                }
            })

        requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).adapter = adapter

        // With three columns, single-span items sit three per row while headers fill a row, e.g. a
        // header and four PDFs give a header row, a row of three and a row of one.
        requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).layoutManager = GridLayoutManager(context!!.applicationContext, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // View types 0 and 1 take a single column, any other type spans the whole row
                override fun getSpanSize(position: Int): Int {
                    return when (requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).adapter!!.getItemViewType(position)) {
                        0 -> 1
                        1 -> 1
                        else -> 3
                    }
                }
            }
        }

        // Scoped to this fragment, so every later search uses the same view model instances.
        categoryViewModelForPDF = ViewModelProviders.of(this)[CategoryListViewModelForPDF::class.java]
        categoryViewModelForVIDEO = ViewModelProviders.of(this)[CategoryListViewModelForVIDEO::class.java]

        val hintSpannable = SpannableStringBuilder(getString(R.string.search_view_hint))
        val typeface = ResourcesCompat.getFont(context!!.applicationContext, R.font.general)
        // Both spans cover the whole hint: the general font and 70% of the normal text size.
        hintSpannable.setSpan(CustomTypefaceSpan("", typeface), 0, hintSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hintSpannable.setSpan(RelativeSizeSpan(0.7f), 0, hintSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<SearchView>(R.id.searchView).setQueryHint(hintSpannable)

        // Runs an initial search with empty text when the view is created.
        doSearch("")
    }

    /**
     * Resets the list, counter and animation flag before querying, and moves focus from the search
     * view to search_layout so the keyboard can be hidden.
     */
    fun doSearch(text: String) {
        contentList.clear()
        searchingItems = SEARCHING_ITEMS
        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
        requireView().findViewById<RelativeLayout>(R.id.search_layout).requestFocus()
        hideKeyboard(requireView().findViewById<SearchView>(R.id.searchView))
        shouldSkipAnimation = false

        // The counter is lowered before the check, so only the second answer renders. Example:
        // PDFs return two items, videos nothing; after the PDF answer the counter is 1 and the
        // list holds the header and two items; the video answer drops it to 0 and the adapter gets
        // those three entries.
        categoryViewModelForPDF.getCategoryByQuery(text.toLowerCase()).observe(viewLifecycleOwner) {
                items ->
            searchingItems --
            if(!items.isNullOrEmpty()) {
                contentList.add(getString(R.string.content_pdf_header))
                contentList.addAll(items)
            }
            if(searchingItems == 0) {
                // Empty only when both sources returned null or no items; the grid is made
                // invisible but keeps its space.
                if (contentList.isEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).visibility = View.INVISIBLE
                } else {
                    adapter.refresh(contentList)
                    if (!shouldSkipAnimation) {
                        requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).scheduleLayoutAnimation()
                        shouldSkipAnimation = true
                    }
                    requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).visibility = View.VISIBLE
                }
            }
        }

        // Mirrors the PDF observer with the video header; whichever answer arrives first puts its
        // section first in the list.
        categoryViewModelForVIDEO.getCategoryByQuery(text.toLowerCase()).observe(viewLifecycleOwner) {
                items ->
            searchingItems --
            if(!items.isNullOrEmpty()) {
                contentList.add(getString(R.string.content_video_header))
                contentList.addAll(items)
            }
            if(searchingItems == 0) {
                if (contentList.isEmpty()) {
                    requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).visibility = View.INVISIBLE
                } else {
                    adapter.refresh(contentList)
                    if (!shouldSkipAnimation) {
                        requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).scheduleLayoutAnimation()
                        shouldSkipAnimation = true
                    }
                    requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.searchContentRecyclerView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides the keyboard for the window the given view is attached to.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager = view.context
            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
