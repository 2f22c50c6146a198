/*
 * Defines the note editor route; createRoute encodes the local key into one path segment.
 */
package top.role.android.app.navigation

import android.net.Uri

object NoteEditorRoute {
    const val localKeyArg = "localKey"
    const val route = "note/editor/{$localKeyArg}"

    fun createRoute(localKey: String): String = "note/editor/${Uri.encode(localKey)}"
}
