/*
 * Shows the video categories in a vertical list, filled from the view model's LiveData, and sends
 * each tapped item either to the player or to a details screen. onViewCreated does all the setup
 * in order: list spacing, the fall-down layout animation, an adapter that starts empty, the layout
 * manager and then the LiveData observer. The observer swaps the whole list in through refresh.
 * The layout animation is scheduled only on the first non-null emission, and shouldSkipAnimation
 * records that it has run.
 */
package br.com.garvivik.ui.main

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.garvivik.R
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.details.ContentVIDEODetailsActivity
import br.com.garvivik.ui.main.adapter.ContentVIDEOListAdapter
import br.com.garvivik.ui.main.interfaces.ContentVIDEOItemClickListener
import br.com.garvivik.ui.player.ExoPlayerActivity
import br.com.garvivik.utils.FileUtils
import br.com.garvivik.utils.SpaceItemDecoration
import br.com.garvivik.viewmodel.CategoryListViewModelForVIDEO
import kotlinx.android.synthetic.main.fragment_content.*

class CategoryListFragmentForVIDEO : BaseFragment() {

    private lateinit var adapterVIDEO: ContentVIDEOListAdapter
    private lateinit var categoryViewModelForVIDEO: CategoryListViewModelForVIDEO

    // Becomes true after the first non-null category list, so later refreshes update the items
    // without replaying the fall-down animation.
    private var shouldSkipAnimation = false

    companion object {
        fun newInstance() = CategoryListFragmentForVIDEO()
    }

    override fun getLayout() = R.layout.fragment_content

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tv = TypedValue()

        // Resolves the theme's action bar height attribute into tv; its resourceId is then read as
        // a pixel dimension.
        context?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        val actionBarHeight = resources.getDimensionPixelSize(tv.resourceId)
        val spacing = resources.getDimensionPixelSize(R.dimen.decoration_space_plus)
        // The combined value is passed to the decoration, for example a 56 px bar plus 8 px of
        // spacing gives 64.
        val actionBarHeightSpacing = actionBarHeight + spacing

        homeCategoryRecyclerView.addItemDecoration(SpaceItemDecoration(actionBarHeightSpacing))

        val animation =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down)

        homeCategoryRecyclerView.layoutAnimation = animation

        // The adapter starts with an empty list, and items arrive only through refresh in the
        // observer below.
        adapterVIDEO =
            ContentVIDEOListAdapter(
                context!!.applicationContext,
                arrayListOf(),
                object : ContentVIDEOItemClickListener {
                    override fun onItemClick(contentVIDEO: ContentVIDEO, transitionView: View) {
                        // If the item's file is already on the device, it plays locally without
                        // going through the details screen.
                        if (FileUtils.isFileExists(context!!, contentVIDEO)) {
                            val intent = Intent(context!!, ExoPlayerActivity::class.java)
                            // The path is plain string concatenation of the FileUtils directory
                            // and the file name taken from fileUrl.
                            intent.putExtra(
                                "path_to_content",
                                FileUtils.getPath(context!!) + FileUtils.getNameFromUrl(contentVIDEO.fileUrl)
                            )
                            intent.putExtra("name_of_content", contentVIDEO.name)
                            startActivity(intent)
                        } else {
                            // If no local file exists, the whole ContentVIDEO is passed to the
                            // details screen under the "content" key.
                            val intent = Intent(activity, ContentVIDEODetailsActivity::class.java)
                            intent.putExtra("content", contentVIDEO)
                            startActivity(intent)
                        }
                    }
                })

        homeCategoryRecyclerView.adapter = adapterVIDEO

        homeCategoryRecyclerView.layoutManager =
            LinearLayoutManager(context!!.applicationContext)

        categoryViewModelForVIDEO =
            ViewModelProvider(this).get(CategoryListViewModelForVIDEO::class.java)

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed, and
        // null emissions are ignored.
        categoryViewModelForVIDEO.categoryLiveData.observe(viewLifecycleOwner, { categories ->
            categories?.let {
                adapterVIDEO.refresh(categories)
                if (!shouldSkipAnimation) {
                    homeCategoryRecyclerView.scheduleLayoutAnimation()
                    shouldSkipAnimation = true
                }
            }
        })
    }
}
