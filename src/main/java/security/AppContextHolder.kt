/*
 * Process-wide lazy singleton holding an optional Context that other code sets for later lookups.
 */
package security

import android.content.Context

class AppContextHolder {
    var context: Context? = null

    companion object {
        val instance: AppContextHolder by lazy { AppContextHolder() }
    }
}
