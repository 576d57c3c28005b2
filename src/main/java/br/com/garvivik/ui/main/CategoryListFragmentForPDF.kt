/*
 * Shows a vertical list of PDF content items from CategoryListViewModelForPDF's LiveData and opens
 * ContentPDFDetailsActivity for a tapped item. onViewCreated adds a spacing decoration and a
 * fall-down layout animation, then sets the adapter and layout manager before observing the
 * LiveData with the view lifecycle. The shouldSkipAnimation flag makes the fall-down animation
 * play only on the first non-null delivery.
 */
package br.com.garvivik.ui.main

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.R
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.ui.details.ContentPDFDetailsActivity
import br.com.garvivik.ui.main.adapter.ContentPDFListAdapter
import br.com.garvivik.ui.main.interfaces.ContentPDFItemClickListener
import br.com.garvivik.utils.SpaceItemDecoration
import br.com.garvivik.viewmodel.CategoryListViewModelForPDF

class CategoryListFragmentForPDF : BaseFragment() {

    private lateinit var categoryViewModelForPDF: CategoryListViewModelForPDF
    private lateinit var adapterPDF: ContentPDFListAdapter
    /**
     * This is a field of the fragment instance, not of its view, so once set it stays set across
     * view recreation on the same instance.
     */
    private var shouldSkipAnimation: Boolean = false

    companion object {
        fun newInstance(): CategoryListFragmentForPDF {
            return CategoryListFragmentForPDF()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //resolve height of action bar
        val styledAttributes = TypedValue()
        // Resolving with resolveRefs true yields the action bar size as a resource id, which is
        // read as pixels below.
        this@CategoryListFragmentForPDF.context?.theme?.resolveAttribute(
            android.R.attr.actionBarSize,
            styledAttributes,
            true
        )

        // set the bottom margin
        val bottomMargin =
            this@CategoryListFragmentForPDF.resources.getDimensionPixelSize(styledAttributes.resourceId) +
                    this@CategoryListFragmentForPDF.resources.getDimensionPixelSize(R.dimen.decoration_space_plus)

        requireView().findViewById<RecyclerView>(R.id.homeCategoryRecyclerView).addItemDecoration(
            SpaceItemDecoration(
                bottomMargin
            )
        )

        val bottomAnimation = AnimationUtils.loadLayoutAnimation(
            this@CategoryListFragmentForPDF.context,
            R.anim.layout_animation_fall_down
        )
        val recyclerViewRef = requireView().findViewById<RecyclerView>(R.id.homeCategoryRecyclerView)
        recyclerViewRef.layoutAnimation = bottomAnimation

        adapterPDF = ContentPDFListAdapter(context!!.applicationContext,
            mutableListOf(), object : ContentPDFItemClickListener {
                override fun onItemClick(contentPDF: ContentPDF, view: View){
                    val intent = Intent(

                        this@CategoryListFragmentForPDF.activity,
                        ContentPDFDetailsActivity::class.java
                    )
                    // The details activity must read the item under the same "content" key. This
                    // putExtra overload needs ContentPDF to be Parcelable or Serializable.
                    intent.putExtra("content", contentPDF)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The tapped view is paired with the view carrying the transition name
                        // "image" in the details activity for the shared-element transition.
                        val options = ActivityOptions.makeSceneTransitionAnimation(
                            this@CategoryListFragmentForPDF.activity,
                            view, "image"
                        )
                        this@CategoryListFragmentForPDF.startActivity(intent, options.toBundle());
                    } else {
                        this@CategoryListFragmentForPDF.startActivity(intent)
                    }
                }

            })
        recyclerViewRef.adapter = adapterPDF
        recyclerViewRef.layoutManager =
            LinearLayoutManager(context!!.applicationContext)

        categoryViewModelForPDF =
            ViewModelProvider(this).get(CategoryListViewModelForPDF::class.java)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and null
        // lists are ignored.
        categoryViewModelForPDF.categoryLiveData.observe(
            viewLifecycleOwner,
            Observer { categoryPDFs ->
                if (categoryPDFs != null) {
                    adapterPDF.refresh(categoryPDFs)
                    // Later updates refresh the list without replaying the fall-down animation.
                    if (!shouldSkipAnimation) {
                        requireView().findViewById<RecyclerView>(R.id.homeCategoryRecyclerView).scheduleLayoutAnimation()
                        shouldSkipAnimation = true
                    }
                }
            })
    }

    override fun getLayout(): Int {
        return R.layout.fragment_content
    }

}
