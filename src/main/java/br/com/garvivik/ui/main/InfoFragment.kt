/*
 * Shows an information page in a WebView. JavaScript is on and caching is off, and cookies,
 * history and form data are cleared before the page loads. A progress overlay hides when loading
 * finishes. The setup is launched on the main dispatcher in GlobalScope. It is therefore posted to
 * the main thread and runs after onViewCreated returns, and it is not cancelled with the fragment.
 * Both URL-loading callbacks keep navigation inside the same WebView.
 */
package br.com.garvivik.ui.main

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.garvivik.R
import kotlinx.android.synthetic.main.fragment_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InfoFragment : BaseFragment() {
    companion object {
        fun newInstance() = InfoFragment()
    }

    override fun getLayout() = R.layout.fragment_info

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlobalScope.launch(Dispatchers.Main) {
            infoWebView.webChromeClient = WebChromeClient()
            infoWebView.settings.javaScriptEnabled = true
            infoWebView.clearCache(true)
            infoWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            infoWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // The page can finish after the fragment is detached, and this check keeps the
                    // overlay's view from being touched then.
                    if (isAdded) {
                        infoProgressLayout.visibility = View.GONE
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // Links open inside this same WebView, and nothing loads once the fragment is
                    // detached. Returning true keeps the WebView from loading the link a second time.
                    if (isAdded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.loadUrl(request.url.toString())
                    }
                    return true
                }

                // This callback is used by older WebView versions that don't call the
                // request-based one. It follows the same rule: load in place while attached, and
                // always return true.
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (isAdded) {
                        view.loadUrl(url)
                    }
                    return true
                }
            }

            CookieSyncManager.createInstance(context?.applicationContext)
            // CookieManager is a process-wide singleton, so this clears cookies for every WebView
            // in the app, not only this one.
            CookieManager.getInstance().removeAllCookie()
            infoWebView.clearHistory()
            infoWebView.clearFormData()
            // Loads only after the clients and the clearing above are set, so the page starts with
            // no cookies and no cache.
            infoWebView.loadUrl("http://info.example/")
        }
    }
}
