/*
 * Builds the home section from two parts. The first is a two-page pager of PDF and video category
 * lists with matching tabs. The second is a row of banner images that is rebuilt each time the
 * banner view model's live data emits. Banner images load through ImageUtils, and the target's
 * callbacks write each stage's drawable into that banner's own ImageView.
 */
package br.com.garvivik.ui.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import br.com.garvivik.R
import br.com.garvivik.ui.main.adapter.CategoriesPagerAdapter
import br.com.garvivik.ui.main.view.CustomPager
import br.com.garvivik.utils.ImageUtils
import br.com.garvivik.utils.ScaniaImageTarget
import br.com.garvivik.viewmodel.BannerListViewModel
import com.google.android.material.tabs.TabLayout

/**
 * Home section: the banners above the PDF and video category lists, one page each.
 */
class HomeFragment : BaseFragment() {

    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun getLayout() = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pager = view.findViewById<CustomPager>(R.id.homeViewPager)
        // Page 0 is the PDF list and page 1 the video list; only the shown page's fragment is
        // resumed, while the other stays at most started.
        pager.adapter = CategoriesPagerAdapter(
            listOf(getString(R.string.content_pdf_header), getString(R.string.content_video_header)),
            childFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        // The tabs take their labels from the adapter's page titles.
        view.findViewById<TabLayout>(R.id.homeTabLayout).setupWithViewPager(pager)

        // Observing with the view's lifecycle removes the observer when the view is destroyed, so
        // emissions never reach a dead layout.
        ViewModelProvider(this).get(BannerListViewModel::class.java).bannerLiveData
            .observe(viewLifecycleOwner) { banners ->
                val bannerContainer = view.findViewById<LinearLayout>(R.id.homeBannerContainer)
                // Clearing first keeps repeated emissions from stacking duplicate banners; a null
                // list leaves the row empty.
                bannerContainer.removeAllViews()
                banners?.forEach { banner ->
                    val bannerImageView = ImageView(context)
                    bannerImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Each banner is one screen wide, so on a 1080 px screen two banners make the
                    // row 2160 px wide.
                    bannerContainer.addView(
                        bannerImageView,
                        LinearLayout.LayoutParams(resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    ImageUtils.loadImage(
                        requireContext().applicationContext,
                        banner.largeImageUrl,
                        R.drawable.loading_placeholder,
                        R.drawable.error_placeholder,
                        object : ScaniaImageTarget() {
                            // Every stage writes into the same view, so whichever drawable arrives
                            // last is the one shown.
                            override fun onLoad(drawable: Drawable) = bannerImageView.setImageDrawable(drawable)
                            override fun onLoadStart(drawable: Drawable?) = bannerImageView.setImageDrawable(drawable)
                            override fun onLoadFail(drawable: Drawable?) = bannerImageView.setImageDrawable(drawable)
                        }
                    )
                }
            }
    }
}
