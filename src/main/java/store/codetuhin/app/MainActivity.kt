/*
 * Gives every activity one call that paints the status and navigation bars with the surface colour
 * and picks dark or light bar icons from the current system night mode.
 */
package store.codetuhin.app

import android.app.Activity
import android.content.res.Configuration
import android.view.View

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
    window.decorView.systemUiVisibility = flags and
        (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
}
