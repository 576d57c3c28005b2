/*
 * Shows a horizontal strip of catalog color items and, for the selected item, a large image plus
 * up to three thumbnails that swap that image when tapped. onViewCreated sets up the adapter and a
 * layout manager that sizes items to the page, then loads the item list on a background coroutine
 * and, back on the main thread, fills the adapter, selects index 0 without animation and hides the
 * progress layout. Clicks go through handleCatalogItemClick, which on Lollipop and newer reveals
 * an overlay tinted with the item's dominant color, then swaps the images and fades the overlay
 * out. actualSelectedIndex is the state shared by every selection path, and loadJob is cancelled
 * in onDestroyView.
 */
package br.com.garvivik.ui.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.R
import br.com.garvivik.model.CatalogItem
import br.com.garvivik.ui.main.adapter.ColorListAdapter
import br.com.garvivik.ui.main.interfaces.CatalogItemClickListener
import br.com.garvivik.viewmodel.CatalogViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CatalogFragment : BaseFragment() {

    lateinit var adapter: ColorListAdapter
    lateinit var catalogViewModel: CatalogViewModel
    /**
     * Starts at -1 so the first selection of any non-negative index passes the equality guard in
     * handleCatalogItemClick.
     */
    private var actualSelectedIndex = -1

    // The catalog load started in onViewCreated, cancelled when the view is destroyed.
    private var loadJob: Job? = null

    companion object {
        fun newInstance(): CatalogFragment {
            return CatalogFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener passes the tapped item view, whose center becomes the origin of the
        // circular reveal.
        adapter = ColorListAdapter(requireContext().applicationContext,
            mutableListOf(), object : CatalogItemClickListener {
            override fun onItemClick(catalogItem: CatalogItem, view: View) {
                handleCatalogItemClick(catalogItem, view)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.catalogColorRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.catalogColorRecyclerView).layoutManager =
            object :
                LinearLayoutManager(requireContext().applicationContext,
                    RecyclerView.HORIZONTAL, false) {
                // Sizes each item so that a fixed number of colors fits on one page
                override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                    // RecyclerView calls checkLayoutParams for each child it lays out, so the
                    // width is recomputed every time and true keeps the params. For example, a
                    // 1080 px wide list with colorsPerPage of 4.5 makes each item 240 px wide.
                    val value = TypedValue()
                    this@CatalogFragment.context!!.resources.getValue(R.dimen.colorsPerPage, value, true)
                    lp!!.width = (width / value.float).toInt()
                    return true
                }
            }

        // GlobalScope.async runs on Dispatchers.Default, so fetching the view model and its list
        // happens off the main thread, and the job is stored so onDestroyView can cancel it.
        loadJob = GlobalScope.async {

            catalogViewModel = ViewModelProviders.of(this@CatalogFragment)
                .get(CatalogViewModel::class.java)

            val list = catalogViewModel.catalogItemList

            // Adapter and view changes must run on the main thread, so they are grouped after the
            // list is ready.
            withContext(Dispatchers.Main) {

                adapter.refresh(list)

                // A null view takes the branch without animation, so the first item's images
                // appear at once.
                handleCatalogItemClick(catalogViewModel.getCatalogItemByIndex(0), null)
                requireView().findViewById<RelativeLayout>(R.id.infoProgressLayout).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Scaling to 1x1 with filtering blends the whole bitmap into one pixel, an averaged ARGB color
     * used when Palette finds no dominant swatch. Only the scaled copy is recycled, not the
     * caller's bitmap.
     */
    fun getDominantColor(bitmap: Bitmap): Int {
        val newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
        val color = newBitmap.getPixel(0, 0)
        newBitmap.recycle()
        return color
    }

    internal fun handleCatalogItemClick(catalogItem: CatalogItem, view: View?) {
        // A repeated tap on the item already shown does nothing, so the reveal is not replayed.
        if (actualSelectedIndex == catalogItem.index) return
        actualSelectedIndex = catalogItem.index
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val bitmap = BitmapFactory.decodeResource(context?.resources, catalogItem.colorResource)

                Palette.from(bitmap).generate { paletteItem ->
                    val cx = (view.left + view.right) / 2
                    val cy = (view.top + view.bottom) / 2
                    val finalRadius = Math.max(cy,
                        (requireView().findViewById<View>(R.id.catalogFakeLayoutForAnimation).height) - cy)

                    // Passing TRANSPARENT as the default lets a missing dominant swatch be
                    // detected and replaced by the averaged pixel.
                    var dominantColor = paletteItem!!.getDominantColor(Color.TRANSPARENT)
                    if (dominantColor == Color.TRANSPARENT)
                        dominantColor = getDominantColor(bitmap)
                    requireView().findViewById<View>(R.id.catalogFakeLayoutForAnimation)
                        .setBackgroundColor(dominantColor)

                    val anim = ViewAnimationUtils.createCircularReveal(
                        requireView().findViewById<View>(R.id.catalogFakeLayoutForAnimation),
                        cx, cy, 5f, finalRadius.toFloat()
                    )

                    // Only the end matters: the item's images are swapped while the overlay covers
                    // them, and then the overlay fades out over 400 ms.
                    anim.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            handleResources(catalogItem)
                            setLargeImage(catalogItem.image1Resource)
                            val objAnimator = ObjectAnimator.ofFloat(
                                requireView().findViewById<View>(
                                    R.id.catalogFakeLayoutForAnimation),
                                View.ALPHA,
                                1f, 0f
                            )
                            objAnimator.duration = 400
                            objAnimator.start()
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationStart(animation: Animator) {}

                    })
                    anim.start()
                    // The previous fade left alpha at 0, so it is reset before the overlay becomes
                    // visible for the new reveal.
                    requireView().findViewById<View>(R.id.catalogFakeLayoutForAnimation).alpha = 1f
                    requireView().findViewById<View>(R.id.catalogFakeLayoutForAnimation).visibility =
                        View.VISIBLE
                }
            }
        } else {
            // This path has no origin view, so the content is updated directly without any reveal.
            handleResources(catalogItem)
            setLargeImage(catalogItem.image1Resource)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // withContext checks for cancellation, so a cancelled load does not enter the main-thread
        // block that calls requireView.
        loadJob?.cancel()
    }

    internal fun setLargeImage(imageResource: Int) {
        requireView().findViewById<ImageView>(R.id.catalogLargeImageView).setImageResource(imageResource)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_catalog
    }

    /**
     * A thumb2Resource of 0 hides all three thumbnails, even when thumb1Resource is set. With
     * thumb2Resource set, the third thumbnail shows only if thumb3Resource is nonzero.
     */
    internal fun handleResources(catalogItem: CatalogItem) {
        if (catalogItem.thumb2Resource == 0) {
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView01).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView02).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView03).visibility =
                View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView01).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView01)
                .setImageResource(catalogItem.thumb1Resource)
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView02).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.catalogSmallImageView02)
                .setImageResource(catalogItem.thumb2Resource)

            if (catalogItem.thumb3Resource == 0) requireView().findViewById<ImageView>(R.id.catalogSmallImageView03).visibility =
                View.GONE else {
                requireView().findViewById<ImageView>(R.id.catalogSmallImageView03).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.catalogSmallImageView03)
                    .setImageResource(catalogItem.thumb3Resource)
            }
        }

        // Listeners are rebound on each call so they point to the current item's images, including
        // those on hidden thumbnails.
        requireView().findViewById<ImageView>(R.id.catalogSmallImageView01).setOnClickListener {
            setLargeImage(
                catalogItem.image1Resource
            )
        }
        requireView().findViewById<ImageView>(R.id.catalogSmallImageView02).setOnClickListener {
            setLargeImage(
                catalogItem.image2Resource
            )
        }
        requireView().findViewById<ImageView>(R.id.catalogSmallImageView03).setOnClickListener {
            setLargeImage(
                catalogItem.image3Resource
            )
        }

    }
}
