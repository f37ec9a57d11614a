/*
 * Exposes methods that page JavaScript can call through a WebView JavaScript interface. Share and
 * copy first ask the activity for its current URL and do nothing unless Trusted accepts it. They
 * then hop to the UI thread, because bridge calls arrive off the main thread.
 */
package store.codetuhin.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.widget.Toast

class NativeBridge(private val activity: MainActivity) {

    // Acts only while the current page is on a trusted https host.
    @JavascriptInterface
    fun share(text: String, url: String) {
        // The check runs on the calling thread before anything is posted, so an untrusted page
        // never reaches the UI work.
        if (!Trusted.isTrusted(activity.currentUrl())) return
        activity.runOnUiThread {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, listOf(text, url).filter { it.isNotBlank() }.joinToString("\n"))
            }
            activity.startActivity(Intent.createChooser(intent, "Share"))
        }
    }

    @JavascriptInterface
    fun copyToClipboard(text: String) {
        if (!Trusted.isTrusted(activity.currentUrl())) return
        activity.runOnUiThread {
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("SampleSite", text))
            Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Needs no trust check, since it only returns a constant and touches no activity state.
     */
    @JavascriptInterface
    fun platform(): String = "android"
}
