/*
 * Gives every activity one call that paints the status and navigation bars with the surface colour
 * and picks dark or light bar icons from the current system night mode. MainActivity shows the site
 * in one WebView with NativeBridge attached, and opens SettingsActivity.
 */
package store.codetuhin.app

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

class MainActivity : Activity() {
    private lateinit var web: WebView

    // Bridge calls read this off the UI thread, where the WebView may not be touched.
    @Volatile private var pageUrl: String? = null

    // Where a drag began while the page was at its top; -1 when it did not.
    private var pullStartY = -1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        applySystemBars()

        web = findViewById(R.id.webView)
        web.settings.javaScriptEnabled = true
        web.addJavascriptInterface(NativeBridge(this), "NativeBridge")
        // Keeps navigation in this WebView and notes each page as it starts.
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) { pageUrl = url }
        }
        web.setOnTouchListener { v, e -> pullToRefresh(v, e); false }

        findViewById<View>(R.id.btnSettings).setOnClickListener {
            haptic(it)
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        web.loadUrl(intent.dataString ?: HOME)
    }

    // Settings may have changed the text size.
    override fun onResume() {
        super.onResume()
        web.settings.textZoom = Prefs.textZoom(this)
    }

    // SettingsActivity's rows come back here with the URL to show.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.dataString?.let { web.loadUrl(it) }
    }

    fun currentUrl(): String? = pageUrl

    private fun pullToRefresh(v: View, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> pullStartY = if (v.scrollY == 0) e.y else -1f
            MotionEvent.ACTION_UP -> if (pullStartY >= 0 && Prefs.pullRefresh(this) &&
                e.y - pullStartY > PULL_DP * resources.displayMetrics.density) {
                haptic(v)
                web.reload()
            }
        }
    }

    private fun haptic(v: View) {
        if (Prefs.haptics(this)) v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    companion object {
        const val HOME = "https://sample-site.example/"
        private const val PULL_DP = 96
    }
}

fun Activity.applySystemBars() {
    window.statusBarColor = getColor(R.color.ct_surface)
    window.navigationBarColor = getColor(R.color.ct_surface)
    val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    var flags = 0
    if (nightMode != Configuration.UI_MODE_NIGHT_YES) {
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    }
    // Assigning replaces the whole visibility value, so any other system UI flags set earlier are
    // cleared; in night mode the value becomes 0.
    window.decorView.systemUiVisibility = flags
}
