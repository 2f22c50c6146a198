/*
 * Defines the note-day route and builds paths with an encoded day key.
 */
package top.role.android.app.navigation

import android.net.Uri

object NoteDayRoute {
    const val dayKeyArg = "dayKey"
    const val route = "note/day/{$dayKeyArg}"

    fun createRoute(dayKey: String): String = "note/day/${Uri.encode(dayKey)}"
}
