/*
 * Drives the app's launcher activity under Robolectric and checks what a user or a loaded page can
 * set off: the start address, the JavaScript bridge's share, copy and platform calls, the settings
 * button, text zoom, pull to reload, haptics and new intents. The helpers build on one another.
 * launch resolves the activity from the launcher intent, page loads an address and fetches the
 * bridge the WebView registered, and fromPage runs bridge calls off the main thread and then
 * drains the main looper so posted work has run before the asserts. Tests write preferences
 * straight into the store the app reads, sometimes between steps, to show when the activity reads
 * each one.
 */
package store.codetuhin.app

import android.app.Activity
import android.content.*
import android.net.Uri
import android.os.Looper
import android.view.*
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preference file the app reads, so a test can change a setting before launch or
     * while the activity runs.
     */
    private val prefs = app.getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE)
    /**
     * Page addresses are built by appending a path to this, so tests follow whatever the activity
     * treats as home.
     */
    private val site = MainActivity.HOME

    // Starts the app as the launcher does: the manifest's launcher intent names the activity.
    private fun launch(data: String? = null): ActivityController<Activity> {
        // The !! fails the test at once if the manifest gives the package no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Only a non-null string becomes the intent's data; the first test expects the activity to
        // load it instead of home.
        data?.let { intent.data = Uri.parse(it) }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, resume and visible, so the WebView exists and its first load
        // has been issued before the controller is returned.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun web(a: Activity) = a.findViewById<WebView>(R.id.webView)
    /**
     * Gives the constant of the last haptic feedback on the view; the haptics test expects -1 when
     * none was performed.
     */
    private fun haptic(v: View) = shadowOf(v).lastHapticFeedbackPerformed()

    // Loads url as the page now shown and returns the bridge that its JavaScript sees.
    private fun page(a: Activity, url: String): NativeBridge {
        // Makes the next load run the client's page callbacks as a success; it must come before
        // loadUrl, or currentUrl has no page to report.
        shadowOf(web(a)).performSuccessfulPageLoadClientCallbacks()
        web(a).loadUrl(url)
        // Runs tasks posted during the load before the bridge is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        // The name must match the one the activity registers; the cast fails if another type sits
        // under it.
        return shadowOf(web(a)).getJavascriptInterface("NativeBridge") as NativeBridge
    }

    // Bridge calls come from a background thread, as the WebView makes them.
    private fun fromPage(call: () -> Unit) {
        // join waits for the calls to finish, and idling afterwards runs the work they handed to
        // the main thread before the test asserts.
        thread { call() }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drag(v: View, fromY: Float, toY: Float) {
        // Only a down and an up are sent, 50 ms apart at the same x; the tests vary toY - fromY,
        // so 100 to 120 is a 20 px pull and 100 to 900 is 800 px.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, toY, 0))
    }

    @Test
    fun launcherIntentStartsTheAppOnHomeOrTheIntentsUrl() {
        val a = launch().get()
        // The application object must be the app's own class, so the manifest has to name it.
        assertTrue(app is CodeTuhinApp)
        assertTrue(a is MainActivity)
        assertEquals(a.getColor(R.color.ct_surface), a.window.statusBarColor)
        assertEquals("https://sample-site.example/", shadowOf(web(a)).lastLoadedUrl)
        // A second launch carrying data shows that the intent's address wins over home.
        assertEquals("${site}news", shadowOf(web(launch("${site}news").get())).lastLoadedUrl)
    }

    @Test
    fun trustedPageSharesCopiesAndReadsPlatform() {
        val a = launch().get() as MainActivity
        assertTrue(web(a).settings.javaScriptEnabled)
        val bridge = page(a, "${site}post")
        // currentUrl matches only because page() turned on the success callbacks before loading.
        assertEquals("${site}post", a.currentUrl())
        var platform = ""
        fromPage {
            bridge.share("Read", "${site}post")
            // A blank title is dropped, so this share carries the link alone.
            bridge.share(" ", "${site}b")
            bridge.copyToClipboard("copied")
            platform = bridge.platform()
        }
        assertEquals("android", platform)
        // Newest first: blank parts are dropped, the others joined by a newline.
        for (text in listOf("${site}b", "Read\n${site}post")) {
            // nextStartedActivity pops the most recent start, which is why the expected texts run
            // newest first.
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the real send intent as its EXTRA_INTENT.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
            assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT))
        }
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("copied", clip.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun untrustedPageGetsNeitherShareNorCopy() {
        val a = launch().get()
        // This host ends with the site's name without being the site or one of its subdomains; the
        // bridge must act on neither call.
        val bridge = page(a, "https://evilsample-site.example/")
        fromPage { bridge.share("t", "u"); bridge.copyToClipboard("t") }
        // No chooser, no clip and no toast: each refused call must leave nothing behind.
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(app.getSystemService(ClipboardManager::class.java).hasPrimaryClip())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun settingsControlOpensSettings() {
        val a = launch().get()
        a.findViewById<View>(R.id.btnSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun textZoomIsReadAgainOnReturn() {
        val c = launch()
        // 100 is the zoom when nothing is stored.
        assertEquals(100, web(c.get()).settings.textZoom)
        // commit writes at once, so the value is stored before the lifecycle steps below run.
        prefs.edit().putInt("textZoom", 118).commit()
        // Going through stop, restart and resume makes the activity read the zoom again on return;
        // if it were read only at creation, 100 would remain.
        c.pause().stop().restart().start().resume()
        assertEquals(118, web(c.get()).settings.textZoom)
    }

    @Test
    fun pullFromTheTopReloadsOnlyWhilePullIsOn() {
        val w = web(launch().get())
        // A 20 px pull from the top must not reload; the 800 px pull below must.
        drag(w, 100f, 120f)
        assertEquals(0, shadowOf(w).reloadInvocations)
        drag(w, 100f, 900f)
        assertEquals(1, shadowOf(w).reloadInvocations)
        // Scrolled down, the same 800 px drag no longer starts at the top; its result is checked
        // by the final assert.
        w.scrollY = 300
        drag(w, 100f, 900f)
        w.scrollY = 0
        prefs.edit().putBoolean("pull", false).commit()
        drag(w, 100f, 900f)
        // Still 1, so neither the scrolled pull nor the pull with the setting off reloaded.
        assertEquals(1, shadowOf(w).reloadInvocations)
    }

    @Test
    fun touchActionsGiveHapticsOnlyWhileHapticsIsOn() {
        prefs.edit().putBoolean("haptics", false).commit()
        val a = launch().get()
        val settings = a.findViewById<View>(R.id.btnSettings)
        settings.performClick()
        drag(web(a), 100f, 900f)
        // -1 on both means no feedback at all while haptics is off.
        assertEquals(listOf(-1, -1), listOf(haptic(settings), haptic(web(a))))
        // Switched on after launch, so the activity must read the setting at each touch rather
        // than once at start.
        prefs.edit().putBoolean("haptics", true).commit()
        settings.performClick()
        drag(web(a), 100f, 900f)
        val key = HapticFeedbackConstants.VIRTUAL_KEY
        assertEquals(listOf(key, key), listOf(haptic(settings), haptic(web(a))))
    }

    @Test
    fun newIntentLoadsItsUrlInTheSameWebView() {
        val c = launch()
        val w = web(c.get())
        // Delivered to the running activity through the controller, as a relaunch of a single-top
        // activity would be.
        c.newIntent(Intent(app, MainActivity::class.java).setData(Uri.parse("${site}privacy.php")))
        // The same WebView object proves the address was loaded into the existing view rather than
        // a rebuilt one.
        assertSame(w, web(c.get()))
        assertEquals("${site}privacy.php", shadowOf(w).lastLoadedUrl)
    }
}
