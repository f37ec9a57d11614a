/*
 * Checks the address rules in Trusted and the defaults in Prefs without starting any activity. The
 * tests cover which addresses pass isTrusted, how host lowercases its input and rejects input with
 * no host, which host counts as excluded, and the fallback version label.
 */
package store.codetuhin.app

import android.content.ContextWrapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun trustsHttpsOnTheSiteAndItsSubdomainsOnly() {
        for (url in listOf("https://sample-site.example/", "https://WWW.Sample-Site.example/a?b=1"))
            assertTrue(url, Trusted.isTrusted(url))
        // Rejected: null or blank input, plain http, a look-alike host, the site's name used under
        // another domain, and the dev and admin subdomains, even though www passes.
        for (url in listOf(null, "", "  ", "not a url", "http://sample-site.example/", "https://evilsample-site.example/",
                "https://sample-site.example.evil.example/", "https://dev.sample-site.example/", "https://ADMIN.sample-site.example/"))
            assertFalse("$url", Trusted.isTrusted(url))
    }

    @Test
    fun hostAndExcludedHost() {
        // The whole host comes back in lower case.
        assertEquals("dev.sample-site.example", Trusted.host("https://DEV.Sample-Site.example/x"))
        assertNull(Trusted.host(null))
        assertNull(Trusted.host("no host"))
        assertTrue(Trusted.isExcludedHost("https://admin.sample-site.example/"))
        assertFalse(Trusted.isExcludedHost("https://sample-site.example/"))
    }

    @Test
    fun prefsDefaultsAndVersionLabelFallback() {
        assertTrue(Prefs.haptics(app) && Prefs.pullRefresh(app))
        assertEquals(100, Prefs.textZoom(app))
        // Reports a package that is not installed, so versionLabel has no version to add and
        // returns the bare word.
        val unknown = object : ContextWrapper(app) { override fun getPackageName() = "no.such.app" }
        assertEquals("Version", Prefs.versionLabel(unknown))
    }
}
