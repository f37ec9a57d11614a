/*
 * Builds the settings screen in one onCreate, wiring each control straight to the shared
 * preferences file that Prefs reads. Toggles and text-size buttons write their value immediately.
 * Website rows hand a URL back to MainActivity and close this screen. Cache and cookie buttons
 * clear WebView data for the whole app. Every way of leaving this screen goes through finish,
 * which adds the pop animation.
 */
package store.codetuhin.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        applySystemBars()

        // Same file and keys that Prefs reads, so values written here are what Prefs returns
        // elsewhere.
        val prefs = getSharedPreferences(Prefs.NAME, MODE_PRIVATE)

        findViewById<ImageButton>(R.id.btnBack).apply {
            setColorFilter(getColor(R.color.ct_text))
            setOnClickListener { finish() }
        }

        findViewById<ImageView>(R.id.iconWebsite).setColorFilter(getColor(R.color.ct_accent))
        findViewById<ImageView>(R.id.iconPrivacy).setColorFilter(getColor(R.color.ct_accent))

        findViewById<TextView>(R.id.versionText).text = Prefs.versionLabel(this)
        findViewById<TextView>(R.id.footerText).text =
            "SampleSite • sample-site.example\n${Prefs.versionLabel(this)}"

        // Theme follows the system; show current state.
        val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        // Display only: nothing on this screen changes the theme.
        findViewById<TextView>(R.id.themeText).text = if (night) "Dark (follows system) • ডার্ক" else "Light (follows system) • লাইট"

        val swHaptics = findViewById<Switch>(R.id.swHaptics)
        swHaptics.isChecked = Prefs.haptics(this)
        // Each toggle writes at once with apply, which saves asynchronously without blocking the
        // UI thread.
        swHaptics.setOnCheckedChangeListener { _, v -> prefs.edit().putBoolean("haptics", v).apply() }

        val swPull = findViewById<Switch>(R.id.swPull)
        swPull.isChecked = Prefs.pullRefresh(this)
        swPull.setOnCheckedChangeListener { _, v -> prefs.edit().putBoolean("pull", v).apply() }

        // Highlights the button whose value equals the stored zoom and resets the others. A stored
        // value outside 85/100/118, such as 110, leaves all three unhighlighted.
        fun markTextSize() {
            val cur = Prefs.textZoom(this)
            for ((id, v) in listOf(R.id.textSmall to 85, R.id.textNormal to 100, R.id.textLarge to 118)) {
                val btn = findViewById<Button>(id)
                if (v == cur) { btn.setBackgroundResource(R.drawable.bg_button_primary); btn.setTextColor(Color.WHITE) }
                else { btn.background = null; btn.setTextColor(getColor(R.color.ct_text)) }
            }
        }
        // These id-to-zoom pairs must match the list in markTextSize, or the highlighted button
        // will not match the saved value.
        for ((id, v) in listOf(R.id.textSmall to 85, R.id.textNormal to 100, R.id.textLarge to 118)) {
            findViewById<Button>(id).setOnClickListener { prefs.edit().putInt("textZoom", v).apply(); markTextSize() }
        }
        // Sets the initial highlight before any tap.
        markTextSize()

        // The link opens inside MainActivity's WebView rather than an external browser.
        findViewById<View>(R.id.rowWebsite).setOnClickListener { openInApp("https://sample-site.example/") }
        findViewById<View>(R.id.rowPrivacy).setOnClickListener { openInApp("https://sample-site.example/privacy.php") }

        findViewById<Button>(R.id.btnClearCache).setOnClickListener {
            // Deletes all web storage data held by WebView for the app.
            WebStorage.getInstance().deleteAllData()
            // A throwaway WebView exists only to reach clearCache, whose cache is per application,
            // so every WebView is affected. Passing true also removes disk files, and any failure
            // while creating it is ignored.
            try { WebView(this).apply { clearCache(true); clearHistory(); destroy() } } catch (_: Exception) {}
            Toast.makeText(this, "Cache cleared • ক্যাশ মোছা হয়েছে", Toast.LENGTH_SHORT).show()
        }

        // Removes all cookies after confirmation.
        findViewById<Button>(R.id.btnClearCookies).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Sign out everywhere?")
                .setMessage("সব সাবডোমেইন থেকে সাইন আউট হয়ে যাবেন।\nYou will be signed out on all SampleSite subdomains.")
                .setPositiveButton("Sign out") { _, _ ->
                    CookieManager.getInstance().removeAllCookies {
                        // The toast is posted with runOnUiThread so it shows on the UI thread
                        // whichever thread the callback arrives on.
                        runOnUiThread {
                            Toast.makeText(this, "Signed out • সাইন আউট হয়েছে", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Asks the cookie manager to write its store to persistent storage.
                    CookieManager.getInstance().flush()
                }
                .setNegativeButton("Cancel", null).show()
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is kept and receives the
     * URL as a new intent, and activities above it are closed. Then this screen finishes.
     */
    private fun openInApp(url: String) {
        startActivity(Intent(this, MainActivity::class.java).apply {
            data = Uri.parse(url)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        })
        finish()
    }

    // Pop transition on close.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.act_pop_enter, R.anim.act_pop_exit)
    }
}
