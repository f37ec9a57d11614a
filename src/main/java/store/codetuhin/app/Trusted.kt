/*
 * Decides whether a URL belongs to the site. It accepts only https on the site domain or its
 * subdomains, minus an exact-match exclusion list.
 */
package store.codetuhin.app

import android.net.Uri

// Host allowlist deciding which URLs are trusted.
object Trusted {
    // Subdomains that are never trusted.
    private val excluded = setOf("dev.sample-site.example", "admin.sample-site.example")

    /**
     * Returns the lowercased host, or null when there is none or parsing throws.
     */
    fun host(url: String?): String? = try { Uri.parse(url).host?.lowercase() } catch (_: Exception) { null }

    fun isExcludedHost(url: String?): Boolean = host(url) in excluded

    // https:// on the site's domain or any subdomain, minus the excluded list.
    fun isTrusted(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val u = try { Uri.parse(url) } catch (_: Exception) { return false }
        if (u.scheme != "https") return false
        val h = (u.host ?: return false).lowercase()
        if (h in excluded) return false
        // The leading dot blocks lookalikes: "a.sample-site.example" passes, while
        // "evilsample-site.example" fails.
        return h == "sample-site.example" || h.endsWith(".sample-site.example")
    }
}
