/*
 * Builds a fresh SettingsActivity for each test and checks what its controls show, store or start.
 * Labels are read from the views, and stored values are read back from the preference file the app
 * writes, so a click's effect is checked right after it. Screens that the settings open are
 * checked through the started intent, the finishing flag, the latest toast or the latest alert
 * dialog.
 */
package store.codetuhin.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE)
    // Built as a field, so JUnit's new instance for each test gives every test its own activity.
    private val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun click(id: Int) = a.findViewById<View>(id).performClick()
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsVersionLightThemeAndFooter() {
        assertEquals("Version 1.0", text(R.id.versionText))
        assertTrue(text(R.id.themeText).startsWith("Light"))
        // The footer puts the version on a second line under the name and host.
        assertEquals("SampleSite • sample-site.example\nVersion 1.0", text(R.id.footerText))
    }

    // The night qualifier switches resources to dark mode for this test alone.
    @Test @Config(qualifiers = "night")
    fun nightModeShowsDarkThemeOnDarkBars() {
        assertTrue(text(R.id.themeText).startsWith("Dark"))
        assertEquals(0xFF121212.toInt(), a.window.statusBarColor)
        // 0 means the light status bar flag is not set, so the bar's icons are drawn light on the
        // dark bar.
        assertEquals(0, a.window.decorView.systemUiVisibility)
    }

    @Test
    fun switchesWriteAtOnceAndANewScreenShowsThem() {
        click(R.id.swHaptics)
        click(R.id.swPull)
        // Both read true when unset, so false here proves each click wrote false.
        assertFalse(prefs.getBoolean("haptics", true) || prefs.getBoolean("pull", true))
        // A second screen must read the stored values rather than depend on the first screen's
        // switches.
        val b = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(b.findViewById<Switch>(R.id.swHaptics).isChecked || b.findViewById<Switch>(R.id.swPull).isChecked)
    }

    @Test
    fun textSizesWriteZoomAndHighlightTheChosenOne() {
        // The zoom each size button writes: 85, 100 and 118.
        val sizes = listOf(R.id.textSmall to 85, R.id.textNormal to 100, R.id.textLarge to 118)
        for ((id, zoom) in sizes) {
            click(id)
            assertEquals(zoom, prefs.getInt("textZoom", 0))
            // Only the chosen button has a background; each of the others must have its background
            // set to null.
            for ((other, _) in sizes) assertEquals(other == id, a.findViewById<Button>(other).background != null)
        }
    }

    @Test
    fun rowsOpenTheirPageInMainActivityAndClose() {
        for ((row, url) in listOf(R.id.rowWebsite to "https://sample-site.example/",
                R.id.rowPrivacy to "https://sample-site.example/privacy.php")) {
            click(row)
            val i = shadowOf(a).nextStartedActivity
            assertEquals(MainActivity::class.java.name, i.component!!.className)
            assertEquals(url, i.dataString)
            // The exact pair of flags lets a running MainActivity receive the page as a new intent
            // instead of stacking a second copy.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, i.flags)
            // The settings screen closes itself after starting the page.
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun clearCacheSaysSo() {
        click(R.id.btnClearCache)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cache cleared"))
    }

    @Test
    fun signOutAsksThenRemovesCookiesOnlyOnSignOut() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://sample-site.example/", "session=1")
        // Cancel comes first and must keep the cookie; confirming then removes it.
        for ((button, kept) in listOf(AlertDialog.BUTTON_NEGATIVE to true, AlertDialog.BUTTON_POSITIVE to false)) {
            click(R.id.btnClearCookies)
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
            // Runs any work posted by the dialog's button before the cookies are checked.
            ShadowLooper.idleMainLooper()
            assertEquals(kept, cookies.hasCookies())
        }
        // The latest toast comes from the confirmed sign out.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Signed out"))
    }

    @Test
    fun backClosesWithThePopAnimation() {
        click(R.id.btnBack)
        assertTrue(a.isFinishing)
        // The pending transition must be the pop pair of animations rather than the default one.
        assertEquals(R.anim.act_pop_enter, shadowOf(a).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.act_pop_exit, shadowOf(a).pendingTransitionExitAnimationResourceId)
    }
}
