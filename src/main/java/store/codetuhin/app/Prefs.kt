/*
 * Reads app settings from one private shared-preferences file, falling back to defaults when a key
 * is absent. It also builds a "Version" label from the package info.
 */
package store.codetuhin.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

// Shared preferences name, stored settings and the version label.
object Prefs {
    const val NAME = "ct_prefs"

    fun haptics(c: Context) = c.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("haptics", true)
    fun pullRefresh(c: Context) = c.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("pull", true)
    /**
     * Stored as a percentage with a default of 100; the settings screen writes only 85, 100 or
     * 118.
     */
    fun textZoom(c: Context) = c.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt("textZoom", 100)

    /**
     * Android 13 and later need the PackageInfoFlags overload; any lookup failure falls back to
     * the bare "Version" text.
     */
    fun versionLabel(c: Context): String = try {
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            c.packageManager.getPackageInfo(c.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION") c.packageManager.getPackageInfo(c.packageName, 0)
        }
        "Version ${info.versionName}"
    } catch (_: Exception) { "Version" }
}
