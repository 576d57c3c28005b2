/*
 * Hosts a bottom navigation bar and shows one section's fragment at a time in fragmentWrapper. On
 * creation, each menu title is rewritten with a custom font span. Then home is selected by calling
 * the listener method directly, so startup takes the same path as a tap. Each selection maps the
 * item id to a SectionMenu, and its fragment is tagged with the section name. Selecting the
 * section that is already shown does nothing.
 */
package br.com.garvivik.ui.main

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import br.com.garvivik.R
import br.com.garvivik.sections.SectionMenu
import br.com.garvivik.sections.SectionMenuManager
import br.com.garvivik.ui.BaseActivity
import br.com.garvivik.utils.CustomTypefaceSpan
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    // Lifecycle.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        handleInitialMenuItem()
    }

    // OnNavigationItemSelectedListener.

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        item.isChecked = true
        onChangeItem(SectionMenuManager.toSectionMenu(applicationContext, item.itemId))
        // Returning false tells BottomNavigationView not to mark the item itself, which is why it
        // is checked by hand just above.
        return false
    }

    // Private methods.

    private fun handleInitialMenuItem() {
        mainBottomNavigation.setOnNavigationItemSelectedListener(this)
        val menu = mainBottomNavigation.menu
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            val menuItemTitle = menuItem.title
            val spannableStringBuilder = SpannableStringBuilder(menuItemTitle)
            val typeface = ResourcesCompat.getFont(this, R.font.san_francisco_font)
            // The span runs from 0 to the full length, so the whole title uses the font.
            spannableStringBuilder.setSpan(
                CustomTypefaceSpan("", typeface),
                0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            menu.getItem(i).title = spannableStringBuilder
        }
        // This runs on every onCreate, including after recreation. There the restored fragment
        // carries the same section tag, so onChangeItem returns early instead of adding a second
        // copy.
        onNavigationItemSelected(menu.findItem(R.id.menu_home))
    }

    private fun onChangeItem(section: SectionMenu) {
        // No transactions are started while the activity is finishing.
        if (!isFinishing) {
            val fragmentManager = supportFragmentManager
            // Sections without a fragment leave the current screen unchanged.
            section.getFragment()?.let { fragment ->
                var removeFragment = fragmentManager.findFragmentById(R.id.fragmentWrapper)
                removeFragment?.let { oldFragment ->
                    val oldFragmentTag = oldFragment.tag
                    val newFragmentTag = section.name
                    // The tags match when the chosen section is already on screen, so tapping it
                    // again leaves its fragment and state unchanged.
                    if (oldFragmentTag.equals(newFragmentTag)) return
                    // The old fragment is removed in its own transaction before the replace. Both
                    // use commitAllowingStateLoss, so a commit after state is saved does not
                    // throw, and the change may be lost on restore.
                    fragmentManager
                        .beginTransaction()
                        .remove(oldFragment)
                        .commitAllowingStateLoss()
                }
                // The new fragment is tagged with section.name, which is the value compared on the
                // next selection.
                fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentWrapper, fragment, section.name)
                    .setCustomAnimations(0, 0, 0, 0)
                    .commitAllowingStateLoss()
            }
        }
    }
}
