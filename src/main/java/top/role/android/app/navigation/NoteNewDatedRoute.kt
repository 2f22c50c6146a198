/*
 * Defines the dated new-note route; createRoute encodes the day key as one segment.
 */
package top.role.android.app.navigation

import android.net.Uri

object NoteNewDatedRoute {
    const val dayKeyArg = "dayKey"
    const val route = "note/new/dated/{$dayKeyArg}"
    fun createRoute(dayKey: String): String = "note/new/dated/${Uri.encode(dayKey)}"
}
