/*
 * Holds the fixed navigation route for creating a new note.
 */
package top.role.android.app.navigation

object NoteNewRoute {
    const val route = "note/new"
}
